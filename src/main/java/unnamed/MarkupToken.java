/*
 * Tokenizes an HTML-like string one token at a time and reads attributes from tag tokens. parse is
 * called repeatedly with the position it last returned and fills this object in place. The result
 * is either a TAG, with a name, a closing flag and the raw attribute text, or a TEXT run with
 * character references replaced. getAttribute then scans that raw text with a small state machine.
 * The three scratch buffers are static and shared by every instance, so calls to parse and
 * getAttribute must not overlap across threads, even on different tokens. The static helpers cut a
 * URL down to its origin or its base path.
 */
package unnamed;

//ONE TOKEN FROM HTML CODE
public final class MarkupToken
{
    //TEXT OR TAG
    public int     type    = 0;
    public boolean closing = false;
    /**
     * Tag name for TAG tokens; parse sets it to null for TEXT tokens, and the no-argument
     * constructor leaves it null.
     */
    public String  name;
    /**
     * For a TAG this holds the text from just after the first space up to '>'; for TEXT it holds
     * the decoded characters.
     */
    public String  text    = "";

    /**
     * getAttribute uses nameBuf and valueBuf and parse uses textBuf, and each empties its buffers
     * before use.
     */
    private static StringBuffer  nameBuf  = new StringBuffer();
    private static StringBuffer  valueBuf = new StringBuffer();
    private static StringBuffer  textBuf  = new StringBuffer();

    public MarkupToken() {}

    public MarkupToken (int type, String name, String text)
    {
        this.type = type;
        this.text = text;
        this.name = name;
    }

    public final String toString()
    {
        // Any type other than TEXT prints as TAG.
        return new StringBuffer("elt ").append(type == TEXT ? "TEXT" : "TAG")
                .append(": ").append(text).toString();
    }


    // ESSENTIAL ENGINE - PARSES INPUT HTML STRING
    public final int parse(String input, int start)
    {
        int    loc  = start;   // The current scan location
        int    end;            // End of the tag, or of a reference's digits or letters
        int    len;
        char   c;
        char   n;

        len = input.length();

        // start must be below input.length(), or charAt throws, so the returned position has to be
        // checked against the length before the next call.
        c = input.charAt(loc);
        // At the last character there is no next character to look at, so a space is assumed; a
        // '<' in last place therefore never starts a tag.
        if (loc == (len - 1))
        {
            n = ' ';
        }
        else
        {
            n = input.charAt(loc + 1);
        }
        // A tag starts only when '<' is directly followed by a non-whitespace character, so "< b"
        // is read as text.
        if (c == '<' && !isWhitespace(n))
        {
            loc++;

            // end is the index of '>' and is an exclusive bound for both name and text; when no
            // '>' follows, it falls back to the last index.
            end = input.indexOf('>', loc);
            if (end == -1)
            {
                end = len - 1;
            }
            // sp is the first space anywhere after '<', possibly past this tag, and the checks
            // below clamp it to end. Example: "<b>x y" gives end=2 and sp=4, so sep=2 and the name
            // is "b". Only ' ' separates: a tab or newline after the name stays in the name.
            int sp = input.indexOf(' ', loc);
            int sep;
            if (sp >= 0)
            {
                if (sp < end)
                {
                    sep = sp;
                }
                else
                {
                    sep = end;
                }
            }
            else
            {
                sep = end;
            }
            // inside is where the attribute text begins, just past the space; with no space inside
            // the tag it equals end and the text is empty.
            int inside;
            if (sp >= 0)
            {
                if (sp + 1 < end)
                {
                    inside = sp + 1;
                }
                else
                {
                    inside = end;
                }
            }
            else
            {
                inside = end;
            }
            // For "</p>" loc moves past the '/', so the name is substring(2,3), "p", and closing
            // is true.
            if (input.charAt(loc) == '/') {
                this.closing = true;
                loc++;
            }
            else
            {
                this.closing = false;
            }
            this.type = MarkupToken.TAG;
            // A '/' that is the input's last character leaves the name empty.
            this.name = input.substring(Math.min(loc, sep),sep);
            this.text = input.substring(inside, end);
            // The next token starts after '>'; when the tag reaches the end of the input, len is
            // returned.
            if (end + 1 < len)
            {
                loc = end + 1;
            }
            else
            {
                loc = len;
            }
        }
        else
        {
            // Gather text
            MarkupToken.textBuf.delete(0, MarkupToken.textBuf.length());

            c = 0;
            // Copies characters until the input ends or a '<' that can start a tag is reached.
            while (loc < len)
            {
                c = input.charAt(loc++);
                if (c == '&')
                {
                    // Numeric reference such as "&#65;" adds the char with that decimal code; with
                    // no digits a '!' (code 33) is added instead.
                    if (input.startsWith("#", loc)) {
                        c = '!';
                        n = 0;
                        loc++;
                        // end stops at the first non-digit, and n keeps the last character read so
                        // that a following ';' can be consumed.
                        for (end = loc; end < len; end++)
                        {
                            n = input.charAt(end);
                            if (!Character.isDigit(n))
                            {
                                break;
                            }
                        }
                        try
                        {
                            // A digit run too long for an int also fails to parse and leaves '!';
                            // a code above 65535 keeps only its low 16 bits in the cast, so
                            // "&#65601;" gives the char with code 65.
                            c = (char) Integer.parseInt(input.substring(loc, end));
                        }
                        catch (Exception e) {}

                        MarkupToken.textBuf.append(c);
                        // A ';' directly after the digits is consumed; otherwise scanning resumes
                        // at the first non-digit.
                        if (n == ';')
                        {
                            loc = end + 1;
                        }
                        else
                        {
                            loc = end;
                        }
                    }
                    else
                    {
                        c = 0;
                        // end stops at the first non-letter, and c keeps the last character read
                        // so that a trailing ';' can be detected.
                        for (end = loc; end < len;  end++)
                        {
                            c = input.charAt(end);
                            if ("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".indexOf(c) == -1)
                            {
                                break;
                            }
                        }
                        // Matches by prefix and ignores case, so "&ampx;" also yields '&'.
                        if ("AMP".regionMatches(true, 0, input, loc, 3))
                        {
                            MarkupToken.textBuf.append("&");
                        }
                        else if ("LT".regionMatches(true, 0, input, loc, 2))
                        {
                            MarkupToken.textBuf.append("<");
                        }
                        else if ("GT".regionMatches(true, 0, input, loc, 2))
                        {
                            MarkupToken.textBuf.append(">");
                        }
                        else if ("QUOT".regionMatches(true, 0, input, loc, 4))
                        {
                            MarkupToken.textBuf.append("\"");
                        }
                        else if ("COPY".regionMatches(true, 0, input, loc, 4))
                        {
                            MarkupToken.textBuf.append((char) 169);
                        }
                        else if ("NBSP".regionMatches(true, 0, input, loc, 4))
                        {
                            // NBSP becomes an ordinary space.
                            MarkupToken.textBuf.append(" ");
                        }
                        // Whether or not a name matched, its letters and any ';' after them are
                        // consumed, so an unknown "&foo;" or a lone '&' adds nothing to the text.
                        if (c == ';')
                        {
                            loc = end + 1;
                        }
                        else
                        {
                            loc = end;
                        }
                    }
                }
                else if (c == '<')
                {
                    n = ' ';
                    // A '<' at the very end of the input counts as followed by whitespace and is
                    // dropped.
                    if (loc == len)
                    {
                        n = ' ';
                    }
                    else
                    {
                        n = input.charAt(loc);
                    }
                    // A '<' followed by whitespace is skipped; otherwise a tag starts here
                    if (!isWhitespace(n))
                    {
                        // Steps back onto the '<' so that the returned position makes the next
                        // parse call read this tag.
                        loc--;
                        break;
                    }
                }
                else
                {
                    MarkupToken.textBuf.append(c);
                }
            }
            // closing is not touched here, so a TEXT token keeps the flag from the last tag parsed
            // into this object.
            type = MarkupToken.TEXT;
            name = null;
            text = MarkupToken.textBuf.toString();
        }
        // The returned position is always greater than start, because both branches consume at
        // least one character, so repeated calls make progress.
        return loc;
    }

    /**
     * Reads text as name[=value] pairs, with values bare or in double quotes, and returns the
     * value of the first pair whose name matches, or null. Example: for text href="x.html"
     * target=_top and name "target", the first pair is compared in state 6 and discarded, and the
     * loop ends inside "_top", which the check after the loop returns.
     */
    public final String getAttribute(String name, boolean mixedCase)
    {
        int   state = 0;
        int   curs;
        int   len = 0;
        char  c;

        if (this.text == null)
        {
            return null;
        }
        MarkupToken.valueBuf.delete(0, MarkupToken.valueBuf.length());
        MarkupToken.nameBuf.delete(0, MarkupToken.nameBuf.length());

        len = this.text.length();
        // Each state advances curs itself, and state 6 runs only while characters remain, so a
        // pair that ends exactly at the end of the text is judged by the check after the loop.
        for (curs = 0; curs < len; )
        {
            switch (state)
            {
                // Swallow before next name
                case 0:
                    c = this.text.charAt(curs++);
                    if (isWhitespace(c)) {

                    }
                    else
                    {
                        MarkupToken.nameBuf.append(c);
                        MarkupToken.valueBuf.delete(0, MarkupToken.valueBuf.length());
                        state = 1;
                        break;
                    }
                    break;
                // Scanning name
                case 1:
                    c = this.text.charAt(curs++);
                    if (isWhitespace(c))
                    {
                        state = 2;
                    }
                    else if (c == '=')
                    {
                        state = 3;
                    }
                    else
                    {
                        MarkupToken.nameBuf.append(c);
                    }
                    break;
                // Swallow before '='
                case 2:
                    c = this.text.charAt(curs++);
                    if (c == '=')
                    {
                        state = 3;
                    }
                    else if (isWhitespace(c))
                    {
                    }
                    else
                    {
                        // A name with no '=' is followed by another word: curs steps back so that
                        // word is scanned again, and the bare name is compared with an empty
                        // value.
                        curs--;
                        state = 6;
                    }
                    break;
                // Swallow before value
                case 3:
                    c = this.text.charAt(curs++);
                    if (isWhitespace(c)) {

                    }
                    else if (c == '"')
                    {
                        state = 5;
                    }
                    else
                    {
                        MarkupToken.valueBuf.append(c);
                        state = 4;
                    }
                    break;
                // Scanning unquoted value
                case 4:
                    c = this.text.charAt(curs++);
                    if (isWhitespace(c))
                    {
                        state = 6;
                    }
                    else
                    {
                        MarkupToken.valueBuf.append(c);
                    }
                    break;
                // Scanning quoted value
                case 5:
                    c = this.text.charAt(curs++);
                    if (c == '"')
                    {
                        state = 6;
                    }
                    else
                    {
                        MarkupToken.valueBuf.append(c);
                    }
                    break;
                // Have go at the name/value pair
                case 6:
                    // mixedCase is passed as the ignoreCase flag of regionMatches, so true
                    // compares without regard to case.
                    if (name.length() == MarkupToken.nameBuf.length()
                            && name.regionMatches(mixedCase, 0, MarkupToken.nameBuf.toString(), 0, name.length()))
                    {
                        return MarkupToken.valueBuf.toString();
                    }
                    else
                    {
                        MarkupToken.valueBuf.delete(0, MarkupToken.valueBuf.length());
                        MarkupToken.nameBuf.delete(0, MarkupToken.nameBuf.length());
                        state = 0;
                    }
                    break;
            }
        }
        // The last pair is compared here, always ignoring case; a text that ends inside a quoted
        // value still yields the partial value.
        if (name.length() == MarkupToken.nameBuf.length()
                && MarkupToken.matchesIgnoreCase(name, MarkupToken.nameBuf.toString()))
        {
            return MarkupToken.valueBuf.toString();
        }
        else
        {
            return null;
        }
    }


    // SMALL HELPERS

    private static boolean isWhitespace(char c)
    {
        // Only space, CR, LF and tab count; form feed and other Unicode spaces do not.
        if (c == ' ' || c == '\r' || c == '\n' || c == '\t')
        {
            return true;
        }
        return false;
    }


    public static boolean matchesIgnoreCase(String name, String value) {
        // Comparing over the longer length makes strings of different lengths fail, since
        // regionMatches returns false when the region runs past either string.
        int     s    = Math.max(name.length(), value.length());

        if (name != null && value != null)
        {
            return name.regionMatches(true, 0, value, 0, s);
        }
        else
        {
            return false;
        }
    }


    //URL CHECKING - ORIGIN OF A URL

    public static String getOrigin(String url)
    {
        int      s;

        String resource = "resource://";
        if (resource.regionMatches(true, 0, url, 0, 11))
        {
            return resource;
        }
        if ("http://".regionMatches(true, 0, url, 0, 7) || "https://".regionMatches(true, 0, url, 0, 8))
        {
            s = url.indexOf("//");
            // Skip to host name
            s = s + 2;
            // Searching from just past "//" finds the first slash after the host; a URL with none
            // is already its own origin.
            s = url.indexOf("/", s);
            if (s != -1)
            {
                return url.substring(0, s);
            }
            else
            {
                return url;
            }
        }
        else
        {
            // File could be relative...
            return url;
        }
    }

    //PATH PART OF A URL, UP TO THE LAST '/'
    public static String getBaseUrl(String url) {
        int      q;
        int      s;

        q = url.indexOf('?');
        if (q == -1)
        {
            q = url.length() - 1;
        }
        String resource = "resource://";
        int hostStart = url.indexOf("//");
        hostStart = hostStart + 2;
        s = url.lastIndexOf('/', q);
        if (resource.regionMatches(true, 0, url, 0, 11))
        {
            if (s != -1 && s > hostStart)
            {
                return url.substring(0, s);
            }
            else
            {
                return resource;
            }
        }
        else
        {
            if (s != -1 && s > hostStart)
            {
                return url.substring(0, s);
            }
            else
            {
                return url;
            }
        }
    }

    /**
     * TEXT and TAG are the two values parse stores in type.
     */
    public static final int TEXT = 0;
    public static final int TAG  = 1;

}
