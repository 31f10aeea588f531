// Stand-in for the translation and speech server, which can't be reached from here: translates
// sentence by sentence with a small word list (/translate_a/single) and speaks with espeak-ng
// (/translate_tts). Start: java stubs/TranslateServer.java [port]
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TranslateServer {
    /**
     * This stub knows only the words in this list and passes any other word through unchanged,
     * whereas the real service translates free text.
     */
    private static final String WORDS = "你好=hallo,世界=Welt,我=ich,你=du,我们=wir,爱=liebe,学习=lerne,德语=Deutsch,"
            + "中文=Chinesisch,谢谢=danke,朋友=Freund,喝=trinke,茶=Tee,水=Wasser,今天=heute,好=gut,天气=Wetter,是=ist,"
            + "很=sehr,和=und,不=nicht";
    private static final Map<String, String> ZH_DE = new HashMap<>();
    private static final Map<String, String> DE_ZH = new HashMap<>();

    static {
        for (String pair : WORDS.split(",")) {
            String[] p = pair.split("=");
            ZH_DE.put(p[0], p[1]);
            DE_ZH.put(p[1].toLowerCase(), p[0]);
        }
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
    }

    public static HttpServer start(int port) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", TranslateServer::handle);
        server.start();
        System.out.println("translate stand-in on http://localhost:" + server.getAddress().getPort());
        return server;
    }

    private static void handle(HttpExchange ex) {
        try (ex) {
            Map<String, String> query = new HashMap<>();
            for (String part : String.valueOf(ex.getRequestURI().getRawQuery()).split("&")) {
                String[] kv = part.split("=", 2);
                query.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", StandardCharsets.UTF_8));
            }
            String q = query.getOrDefault("q", "");
            String path = ex.getRequestURI().getPath();
            byte[] body = q.isEmpty() ? null
                    : path.equals("/translate_a/single")
                    ? translate(q, ("" + query.get("sl")).startsWith("zh")).getBytes(StandardCharsets.UTF_8)
                    : path.equals("/translate_tts") ? speak(q, ("" + query.get("tl")).startsWith("zh") ? "cmn" : "de")
                    : null;
            ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                ex.getResponseBody().write(body);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** [[[translated, original], ...], null, sl] with one segment per sentence. */
    static String translate(String q, boolean fromChinese) {
        StringBuilder json = new StringBuilder("[[");
        Matcher m = Pattern.compile("[^。！？.!?]+[。！？.!?]*").matcher(q);
        while (m.find()) {
            String sentence = m.group();
            String done = fromChinese ? toGerman(sentence) : toChinese(sentence);
            if (json.length() > 2) {
                json.append(",");
                done = fromChinese ? " " + done : done;
            }
            json.append("[").append(quote(done)).append(",")
                    .append(quote(sentence)).append("]");
        }
        return json.append("],null,\"").append(fromChinese ? "zh-CN" : "de").append("\"]").toString();
    }

    /** Longest match from the word list; other characters stay, punctuation turns Western. */
    private static String toGerman(String s) {
        StringBuilder out = new StringBuilder();
        for (int i = 0, end; i < s.length(); i = end) {
            end = s.length();
            while (end > i + 1 && !ZH_DE.containsKey(s.substring(i, end))) {
                end--;
            }
            String piece = s.substring(i, end);
            int p = "。！？，.!?,".indexOf(piece);
            if (p >= 0) {
                out.append(".!?,".charAt(p % 4));
            } else if (!piece.isBlank()) {
                out.append(out.length() > 0 ? " " : "").append(ZH_DE.getOrDefault(piece, piece));
            }
        }
        return out.length() == 0 ? "" : Character.toUpperCase(out.charAt(0)) + out.substring(1);
    }

    /** Word by word; unknown words stay, punctuation turns Chinese. */
    private static String toChinese(String s) {
        StringBuilder out = new StringBuilder();
        Matcher m = Pattern.compile("[\\p{L}\\p{N}]+|[.!?,]").matcher(s);
        while (m.find()) {
            String w = m.group();
            int p = ".!?,".indexOf(w);
            out.append(p >= 0 ? "。！？，".charAt(p) + "" : DE_ZH.getOrDefault(w.toLowerCase(), w));
        }
        return out.toString();
    }

    private static byte[] speak(String q, String voice) throws Exception {
        File wav = File.createTempFile("tts", ".wav");
        try {
            // This stub makes WAV audio with the local espeak-ng program, whereas the real speech
            // endpoint answers with MP3.
            Process p = new ProcessBuilder("espeak-ng", "-v", voice, "-w", wav.getPath(), q).inheritIO().start();
            return p.waitFor() == 0 ? Files.readAllBytes(wav.toPath()) : null;
        } finally {
            wav.delete();
        }
    }

    private static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : c + "");
        }
        return b.append('"').toString();
    }
}
