// Part of the stand-in nexGTV server (see ApiServer): reading a multipart/form-data body (RFC 7578),
// as ApiCall.makeMultiPartRequest sends it: text fields, then one file part. Binary-safe: the body is
// searched as bytes, so a file part may hold any bytes, the boundary's own bytes aside.
package nexgtv.stub;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;

class Multipart {

    /** A file part: its file name and declared type as sent, and its bytes. */
    static class Upload {
        final String filename;
        final String contentType;
        final byte[] bytes;

        Upload(String filename, String contentType, byte[] bytes) {
            this.filename = filename;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    /** Field names whose parts are files whatever their headers say (UPDATE_PROFILE's photo). */
    static final String FILE_FIELD = "user_image";

    private Multipart() {
    }

    /** The boundary of a multipart/form-data Content-Type, or null if it is not one. */
    static String boundary(String contentType) {
        if (contentType == null || !contentType.trim().toLowerCase(Locale.ROOT).startsWith("multipart/form-data"))
            return null;
        String boundary = attribute(contentType, "boundary");
        return boundary == null || boundary.isEmpty() ? null : boundary;
    }

    /**
     * Reads the parts of body into fields (parts without a file name, decoded as UTF-8) and files
     * (parts with a file name, or named user_image). False if the body is not well formed.
     */
    static boolean parse(byte[] body, String boundary, Map<String, String> fields, Map<String, Upload> files) {
        byte[] dashBoundary = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        // The body opens with the first boundary, as ApiCall writes it.
        if (!startsWith(body, 0, dashBoundary))
            return false;
        int at = dashBoundary.length;
        while (true) {
            if (startsWith(body, at, new byte[]{'-', '-'}))
                return true; // the close delimiter
            if (!startsWith(body, at, new byte[]{'\r', '\n'}))
                return false;
            int headersEnd = indexOf(body, new byte[]{'\r', '\n', '\r', '\n'}, at);
            if (headersEnd < 0)
                return false;
            String headers = at == headersEnd ? "" : new String(body, at + 2, headersEnd - at - 2, StandardCharsets.UTF_8);
            int contentStart = headersEnd + 4;
            int next = indexOf(body, delimiter, contentStart);
            if (next < 0)
                return false;
            byte[] content = new byte[next - contentStart];
            System.arraycopy(body, contentStart, content, 0, content.length);

            String disposition = null, type = null;
            for (String line : headers.split("\r\n")) {
                int colon = line.indexOf(':');
                if (colon < 0)
                    continue;
                String header = line.substring(0, colon).trim().toLowerCase(Locale.ROOT), value = line.substring(colon + 1).trim();
                if (header.equals("content-disposition"))
                    disposition = value;
                else if (header.equals("content-type"))
                    type = value;
            }
            String name = disposition == null ? null : attribute(disposition, "name");
            if (name != null) {
                String filename = attribute(disposition, "filename");
                if (filename != null || name.equals(FILE_FIELD))
                    files.put(name, new Upload(filename == null ? "" : filename, type == null ? "" : type, content));
                else
                    fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
            at = next + delimiter.length;
        }
    }

    /** A parameter of a header value, e.g. name in: form-data; name="first_name" (quoted or not). */
    static String attribute(String header, String attribute) {
        int i = 0, n = header.length();
        while (i < n) {
            int semicolon = header.indexOf(';', i);
            if (semicolon < 0)
                return null;
            i = semicolon + 1;
            while (i < n && header.charAt(i) == ' ')
                i++;
            int eq = header.indexOf('=', i);
            if (eq < 0)
                return null;
            String key = header.substring(i, eq).trim();
            i = eq + 1;
            String value;
            if (i < n && header.charAt(i) == '"') {
                StringBuilder quoted = new StringBuilder();
                for (i++; i < n && header.charAt(i) != '"'; i++) {
                    if (header.charAt(i) == '\\' && i + 1 < n)
                        i++;
                    quoted.append(header.charAt(i));
                }
                i++;
                value = quoted.toString();
            } else {
                int end = header.indexOf(';', i);
                value = header.substring(i, end < 0 ? n : end).trim();
                i = end < 0 ? n : end;
            }
            if (key.equalsIgnoreCase(attribute))
                return value;
        }
        return null;
    }

    private static boolean startsWith(byte[] data, int from, byte[] prefix) {
        if (from < 0 || from + prefix.length > data.length)
            return false;
        for (int i = 0; i < prefix.length; i++)
            if (data[from + i] != prefix[i])
                return false;
        return true;
    }

    private static int indexOf(byte[] data, byte[] target, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - target.length; i++) {
            for (int j = 0; j < target.length; j++)
                if (data[i + j] != target[j])
                    continue outer;
            return i;
        }
        return -1;
    }
}
