/*
 * Stand-in for the weather web API, which can't be had here. It answers the two calls that the app makes,
 * search.ashx (cities whose name starts with q) and weather.ashx (current condition and num_of_days days of
 * forecast for the city nearest to q = "lat,lon"), building each answer from the request, today's date and
 * the cities in cities.txt. It listens on 127.0.0.1 only; the app reaches it through the JVM's proxy setting.
 * Run: java stubs/weather/WeatherServer.java PORT [cities file]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WeatherServer {
    static final Map<String, String> DESCRIPTIONS = Map.of("113", "Sunny", "116", "Partly Cloudy", "119", "Cloudy",
            "122", "Overcast", "143", "Mist", "230", "Blizzard", "248", "Fog", "296", "Light rain",
            "302", "Moderate rain", "326", "Light snow");
    static final List<String[]> cities = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        for (String line : Files.readAllLines(Path.of(args.length > 1 ? args[1] : "stubs/weather/cities.txt"))) {
            if (!line.isBlank() && !line.startsWith("#")) {
                cities.add(line.split("\\|"));
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", WeatherServer::answer);
        server.start();
    }

    static void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            // Every parameter is decoded, but only q, num_of_results and num_of_days are ever
            // read. So an API key or a format parameter changes nothing here, unlike the real API,
            // which checks the key and picks the answer format from format.
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String path = exchange.getRequestURI().getPath();
        String host = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        String body = null;
        try {
            if (path.endsWith("/search.ashx")) {
                body = search(query.get("q"), Integer.parseInt(query.get("num_of_results")), host);
            } else if (path.endsWith("/weather.ashx")) {
                body = weather(query.get("q"), Integer.parseInt(query.get("num_of_days")), host);
            }
        } catch (RuntimeException e) {
            body = null;
        }
        byte[] bytes = (body == null ? "bad request" : "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body)
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", body == null ? "text/plain" : "text/xml; charset=UTF-8");
        exchange.sendResponseHeaders(body == null ? 400 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String search(String name, int max, String host) {
        StringBuilder xml = new StringBuilder("<search_api>");
        int found = 0;
        for (String[] city : cities) {
            if (found < max && city[0].toLowerCase(Locale.ROOT).startsWith(name.trim().toLowerCase(Locale.ROOT))) {
                xml.append("<result>");
                tag(xml, "areaName", city[0]);
                tag(xml, "country", city[2]);
                tag(xml, "region", city[1]);
                tag(xml, "latitude", city[3]);
                tag(xml, "longitude", city[4]);
                tag(xml, "weatherUrl", host + city[0].replace(' ', '-') + "-weather.aspx");
                xml.append("</result>");
                found++;
            }
        }
        return xml.append("</search_api>").toString();
    }

    static String weather(String latLon, int days, String host) {
        String[] at = latLon.split(",");
        double lat = Double.parseDouble(at[0]), lon = Double.parseDouble(at[1]);
        String[] city = null;
        double best = Double.MAX_VALUE;
        for (String[] c : cities) {
            double dLat = Double.parseDouble(c[3]) - lat, dLon = Double.parseDouble(c[4]) - lon;
            if (dLat * dLat + dLon * dLon < best) {
                best = dLat * dLat + dLon * dLon;
                city = c;
            }
        }
        String[] forecast = city[7].split(" ");
        String code = forecast[0].split("/")[0];
        StringBuilder xml = new StringBuilder("<data><current_condition>");
        tag(xml, "observation_time", LocalTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("hh:mm a", Locale.US)));
        tag(xml, "temp_C", city[5]);
        tag(xml, "temp_F", fahrenheit(city[5]));
        weatherTags(xml, code, host);
        tag(xml, "humidity", city[6]);
        xml.append("</current_condition>");
        for (int i = 0; i < days; i++) {
            String[] day = forecast[i % forecast.length].split("/");
            xml.append("<weather>");
            tag(xml, "date", LocalDate.now().plusDays(i).toString());
            tag(xml, "tempMaxC", day[1]);
            tag(xml, "tempMaxF", fahrenheit(day[1]));
            tag(xml, "tempMinC", day[2]);
            tag(xml, "tempMinF", fahrenheit(day[2]));
            weatherTags(xml, day[0], host);
            xml.append("</weather>");
        }
        return xml.append("</data>").toString();
    }

    static void weatherTags(StringBuilder xml, String code, String host) {
        tag(xml, "weatherCode", code);
        tag(xml, "weatherIconUrl", host + "icons/" + code + ".png");
        tag(xml, "weatherDesc", DESCRIPTIONS.get(code));
    }

    static String fahrenheit(String celsius) {
        return Long.toString(Math.round(Integer.parseInt(celsius) * 9 / 5.0 + 32));
    }

    static void tag(StringBuilder xml, String name, String value) {
        xml.append('<').append(name).append('>')
                .append(value.replace("&", "&amp;").replace("<", "&lt;")).append("</").append(name).append('>');
    }
}
