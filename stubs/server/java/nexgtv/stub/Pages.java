// Part of the stand-in nexGTV server (see ApiServer): the web pages under <base>page/, small HTML from
// the catalogue's "pages" (title and paragraphs of plain text):
// privacy (AppConstants.URL_PRIVACY_POLICY, PrivacyActivity), about, faq, help (their screens),
// coupon (AppConstants.Coupon_Code_Url, "get an activation code") and pay, the payment page that
// PURCHASE_URL links to: it names the pack (from the catalogue, not from the link's amount) and the
// item, and says the payment can't be completed here. It never grants anything. Other names: 404.
package nexgtv.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

class Pages {

    private final JsonNode catalogue;

    Pages(JsonNode catalogue) {
        this.catalogue = catalogue;
    }

    void page(HttpExchange exchange) throws IOException {
        try {
            if (!ApiServer.getOrHead(exchange))
                return;
            String name = exchange.getRequestURI().getPath().substring("/api/page/".length()).toLowerCase(Locale.ROOT);
            if (name.endsWith("/"))
                name = name.substring(0, name.length() - 1);
            JsonNode page = name.isEmpty() || name.contains("/") ? null : catalogue.path("pages").get(name);
            String html;
            int status = 200;
            if (page == null) {
                status = 404;
                html = html("Page not found", "<p>There is no such page.</p>");
            } else {
                StringBuilder body = new StringBuilder();
                if (name.equals("pay")) {
                    Map<String, String> query = new HashMap<>();
                    ApiServer.parseForm(exchange.getRequestURI().getRawQuery(), query);
                    body.append(payment(query));
                }
                for (JsonNode paragraph : page.path("paragraphs"))
                    body.append("<p>").append(escape(paragraph.asText())).append("</p>\n");
                html = html(Browse.text(page, "title"), body.toString());
            }
            byte[] bytes = html.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.getResponseHeaders().set("Cache-Control", "no-store");
            if (exchange.getRequestMethod().equals("HEAD")) {
                exchange.sendResponseHeaders(status, -1);
                return;
            }
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } finally {
            exchange.close();
        }
    }

    /** The pay page's summary: the pack and the item of the link, as the catalogue has them. */
    private String payment(Map<String, String> query) {
        String packId = query.getOrDefault("pack_code", "").trim(), code = query.getOrDefault("charge_code", "").trim();
        JsonNode pack = null;
        for (JsonNode each : catalogue.path("packs"))
            if (Browse.text(each, "pack_id").equalsIgnoreCase(packId))
                pack = each;
        String item = itemName(code);
        StringBuilder html = new StringBuilder("<table>\n");
        if (pack == null) {
            row(html, "Pack", packId.isEmpty() ? "none chosen" : "unknown (" + packId + ")");
        } else {
            row(html, "Pack", Browse.text(pack, "name") + " (" + Browse.text(pack, "pack_id") + ")");
            row(html, "Includes", Browse.text(pack, "description"));
            row(html, "Price", "\u20B9 " + Browse.text(pack, "price"));
            row(html, "Validity", Browse.text(pack, "validity") + " days");
        }
        if (!code.isEmpty())
            row(html, "For", item.isEmpty() ? "unknown (" + code + ")" : item + " (" + code + ")");
        return html.append("</table>\n").toString();
    }

    private static void row(StringBuilder html, String label, String value) {
        html.append("<tr><th>").append(escape(label)).append("</th><td>").append(escape(value)).append("</td></tr>\n");
    }

    private String itemName(String code) {
        if (code.isEmpty())
            return "";
        for (JsonNode asset : catalogue.path("assets"))
            if (Browse.text(asset, "code").equalsIgnoreCase(code))
                return Browse.text(asset, "name");
        for (JsonNode channel : catalogue.path("channels"))
            if (Browse.text(channel, "code").equalsIgnoreCase(code) || Browse.text(channel, "channel_code").equalsIgnoreCase(code))
                return Browse.text(channel, "channel_name");
        return "";
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html>\n<html lang=\"en\">\n<head>\n<meta charset=\"utf-8\">\n"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">\n"
                + "<title>" + escape(title) + "</title>\n"
                + "<style>body{font-family:sans-serif;margin:16px;line-height:1.5;color:#333}h1{font-size:1.4em;color:#673bb7}"
                + "th{text-align:left;padding-right:12px;vertical-align:top}</style>\n</head>\n<body>\n"
                + "<h1>" + escape(title) + "</h1>\n" + body + "</body>\n</html>\n";
    }

    static String escape(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '&': out.append("&amp;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }
}
