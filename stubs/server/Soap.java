/*
 * Input is read with regular expressions, not an XML or JSON parser. method takes the first
 * element name after Body, and element returns the text of the first matching element. tags reads
 * the flat child tags of MRREQ: it first URL-decodes text that has a percent sign but no angle
 * bracket, then upper-cases the tag names and XML-unescapes the values. Replies are built as
 * strings. json writes maps, lists, numbers and strings recursively and escapes control
 * characters. jsonObject reads only flat key/value pairs. png deflates 16 rows, each a filter byte
 * followed by RGB pixels, and frames them in IHDR, IDAT and IEND chunks, each with its length and
 * CRC32.
 */
package server;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Server replacement (stands in for the app's back-end, which can't be had): reads what the app
 * posts (SOAP 1.2 envelopes with a URL-encoded MRREQ in sRequest, form posts, AEPS JSON) and
 * writes the replies (MRRESP JSON inside a SOAP envelope or a form-post string, tiny PNGs).
 */
final class Soap {
    private Soap() {
    }

    private static final Pattern TAG = Pattern.compile("<([A-Za-z0-9_]+)\\s*(/>|>(.*?)</\\1>)", Pattern.DOTALL);

    /** The SOAP method: the first element inside the Body. */
    static String method(String envelope) {
        Matcher m = Pattern.compile("<(?:[A-Za-z0-9]+:)?Body[^>]*>\\s*<(?:[A-Za-z0-9]+:)?([A-Za-z0-9_]+)").matcher(envelope);
        return m.find() ? m.group(1) : "";
    }

    /** The text of the first element named tag, or "". */
    static String element(String xml, String tag) {
        Matcher m = Pattern.compile("<(?:[A-Za-z0-9]+:)?" + tag + "[^>]*>(.*?)</(?:[A-Za-z0-9]+:)?" + tag + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1) : "";
    }

    /** sRequest as the app sent it: URL-encoded MRREQ XML. */
    static String sRequest(String envelope) {
        return decode(unescape(element(envelope, "sRequest")));
    }

    /** Form fields of a form post. */
    static Map<String, String> form(String body) {
        Map<String, String> out = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            out.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return out;
    }

    /** The tags inside MRREQ (or at top level when there is no MRREQ), XML-unescaped. */
    static Map<String, String> tags(String request) {
        String xml = request == null ? "" : request.trim();
        if (!xml.contains("<") && xml.contains("%")) xml = decode(xml);
        String inner = element(xml, "MRREQ");
        if (!inner.isEmpty()) xml = inner;
        Map<String, String> out = new LinkedHashMap<>();
        Matcher m = TAG.matcher(xml);
        while (m.find()) out.put(m.group(1).toUpperCase(), m.group(3) == null ? "" : unescape(m.group(3)));
        return out;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static String unescape(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&#39;", "'").replace("&apos;", "'").replace("&amp;", "&");
    }

    /** The SOAP 1.2 reply; the JSON goes in as it is, since the app cuts it out by its braces. */
    static String envelope(String method, String json) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body><"
                + method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>" + json + "</" + method + "Result></"
                + method + "Response></soap:Body></soap:Envelope>";
    }

    /** The reply to a form post (path ".../service.asmx/Method"). */
    static String formReply(String json) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><string xmlns=\"http://tempuri.org/\">" + json + "</string>";
    }

    /** A tiny JSON writer for maps, lists, strings and numbers. */
    static String json(Object o) {
        StringBuilder sb = new StringBuilder();
        write(sb, o);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object o) {
        if (o == null) {
            sb.append("null");
        } else if (o instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (!first) sb.append(',');
                first = false;
                write(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (o instanceof List) {
            sb.append('[');
            boolean first = true;
            for (Object v : (List<?>) o) {
                if (!first) sb.append(',');
                first = false;
                write(sb, v);
            }
            sb.append(']');
        } else if (o instanceof Number || o instanceof Boolean) {
            sb.append(o);
        } else {
            sb.append('"');
            for (char ch : o.toString().toCharArray()) {
                switch (ch) {
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    default:
                        if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
                        else sb.append(ch);
                }
            }
            sb.append('"');
        }
    }

    private static final Pattern PAIR = Pattern.compile("\"([^\"]+)\"\\s*:\\s*(\"((?:\\\\.|[^\"\\\\])*)\"|[^,}\\s]+)");

    /** Reads a flat JSON object (the AEPS request) into strings. */
    static Map<String, String> jsonObject(String text) {
        Map<String, String> out = new LinkedHashMap<>();
        Matcher m = PAIR.matcher(text);
        while (m.find()) out.put(m.group(1), m.group(3) != null ? jsonUnescape(m.group(3)) : m.group(2));
        return out;
    }

    static String jsonUnescape(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch != '\\' || i + 1 >= s.length()) {
                sb.append(ch);
                continue;
            }
            char n = s.charAt(++i);
            switch (n) {
                case 'n': sb.append('\n'); break;
                case 'r': sb.append('\r'); break;
                case 't': sb.append('\t'); break;
                case 'u': sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; break;
                default: sb.append(n);
            }
        }
        return sb.toString();
    }

    /** A 16x16 PNG of one colour (placeholder for logos, banners, QR codes and receipts). */
    static byte[] png(int rgb) {
        int size = 16;
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0, p = 0; y < size; y++) {
            raw[p++] = 0;
            for (int x = 0; x < size; x++) {
                raw[p++] = (byte) (rgb >> 16);
                raw[p++] = (byte) (rgb >> 8);
                raw[p++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        byte[] buf = new byte[raw.length + 64];
        int len = deflater.deflate(buf);
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
        byte[] idat = new byte[len];
        System.arraycopy(buf, 0, idat, 0, len);
        chunk(out, "IDAT", idat);
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        int n = data.length;
        out.writeBytes(new byte[]{(byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n});
        out.writeBytes(t);
        out.writeBytes(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.writeBytes(new byte[]{(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c});
    }
}
