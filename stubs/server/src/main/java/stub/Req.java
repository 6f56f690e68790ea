// Part of the stand-in backend replacement (stubs/): one request, its fields from query and body alike.
package stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Fields of the query string, a urlencoded body and multipart text parts; multipart files; the Aut-Token user. */
class Req {
    record Upload(String field, String name, String type, byte[] data) {}

    final Map<String, String> fields = new HashMap<>();
    final List<Upload> files = new ArrayList<>();
    final String token;

    Req(HttpExchange x) throws Exception {
        token = x.getRequestHeaders().getFirst("Aut-Token");
        form(x.getRequestURI().getRawQuery());
        byte[] body = x.getRequestBody().readAllBytes();
        String ct = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
        if (ct.startsWith("multipart/")) multipart(body, ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
        else if (body.length > 0) form(new String(body, StandardCharsets.ISO_8859_1));
    }

    /** The field's value, trimmed; "" when it was not sent. */
    String p(String k) { return fields.getOrDefault(k, "").trim(); }

    int i(String k) {
        try { return Integer.parseInt(p(k)); } catch (NumberFormatException e) { return 0; }
    }

    boolean has(String k) { return fields.containsKey(k); }

    /** The user the Aut-Token header names; a lost session answers 401. */
    Row user() {
        Row u = userOrNull();
        if (u == null) throw new Fail(401, "Your session has expired, please log in again");
        return u;
    }

    Row userOrNull() { return token == null ? null : State.get("users", State.tokens.get(token)); }

    private void form(String s) {
        if (s == null) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            fields.merge(k, eq < 0 ? "" : decode(pair.substring(eq + 1)), k.endsWith("[]") ? (a, b) -> a + "," + b : (a, b) -> b);
        }
    }

    /** Percent-decoding to bytes, read as UTF-8 (Retrofit) or else ISO-8859-1 (Apache's default). */
    static String decode(String s) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length()) { b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16)); i += 2; }
            else b.write(c == '+' ? ' ' : c);
        }
        try {
            return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(b.toByteArray())).toString();
        } catch (CharacterCodingException e) {
            return b.toString(StandardCharsets.ISO_8859_1);
        }
    }

    private void multipart(byte[] body, String boundary) {
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, sep, 0);
        while (at >= 0) {
            int start = at + sep.length + 2; // past the CRLF after the boundary
            int next = indexOf(body, sep, start);
            if (next < 0 || start > body.length) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = head.replaceAll("(?s).*;\\s*name=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=")) {
                String type = head.matches("(?si).*Content-Type:\\s*([^\\r\\n]+).*") ? head.replaceAll("(?si).*Content-Type:\\s*([^\\r\\n]+).*", "$1").trim() : "application/octet-stream";
                files.add(new Upload(name, head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"), type, data));
            } else fields.put(name, new String(data, StandardCharsets.UTF_8));
            at = next;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }
}

/** A refusal: answered as {"userAuth":"failed","message":...} with its HTTP status (200 unless given). */
class Fail extends RuntimeException {
    final int status;

    Fail(String message) { this(200, message); }

    Fail(int status, String message) { super(message); this.status = status; }
}
