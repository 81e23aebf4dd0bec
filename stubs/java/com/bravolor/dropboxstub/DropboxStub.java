/*
 * Stand-in for Dropbox's service (outside service, not reachable here): its sign-in website
 * (www.dropbox.com/1/connect) and its API servers (api.dropboxapi.com, content.dropboxapi.com).
 * The real Dropbox Core SDK reaches it through its own hooks: DbxRequestConfig's HttpRequestor
 * carries the API calls here (switched on by -Ddropbox.stub=true in DropboxApi), and signIn plays
 * the browser page that AuthActivity opens, giving back the redirect that AuthActivity reads. One
 * stand-in account; its files and the tokens it issued live in memory for the life of the process.
 */
package com.bravolor.dropboxstub;

import android.content.Intent;
import android.net.Uri;

import com.dropbox.core.http.HttpRequestor;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

public class DropboxStub extends HttpRequestor {

    private static final String UID = "1000001";
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final DropboxStub INSTANCE = new DropboxStub();

    private final Set<String> tokens = new HashSet<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> names = new HashMap<>();
    private long revision = 0x100000000L;

    public static DropboxStub get() {
        return INSTANCE;
    }

    /**
     * The sign-in page: takes the browser intent that AuthActivity started
     * (https://www.dropbox.com/1/connect?k=..&state=..), signs the stand-in user in and returns the
     * redirect to "db-<k>://1/connect" carrying a new OAuth2 token and the same state, to be
     * delivered to AuthActivity as the browser would (its onNewIntent).
     */
    public static Intent signIn(Intent browserIntent) {
        Uri page = browserIntent.getData();
        if (page == null || !"www.dropbox.com".equals(page.getHost()) || !"/1/connect".equals(page.getPath())
                || page.getQueryParameter("k") == null || page.getQueryParameter("state") == null) {
            throw new IllegalArgumentException("not a Dropbox sign-in page: " + page);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        synchronized (INSTANCE) {
            INSTANCE.tokens.add(token);
        }
        Uri redirect = new Uri.Builder().scheme("db-" + page.getQueryParameter("k")).authority("1").path("/connect")
                .appendQueryParameter("oauth_token", "oauth2:")
                .appendQueryParameter("oauth_token_secret", token)
                .appendQueryParameter("uid", UID)
                .appendQueryParameter("state", page.getQueryParameter("state"))
                .build();
        return new Intent(Intent.ACTION_VIEW, redirect);
    }

    @Override
    public Response doGet(String url, Iterable<Header> headers) throws IOException {
        return answer("GET", url, headers, new byte[0]);
    }

    @Override
    public Uploader startPost(String url, Iterable<Header> headers) {
        return new BodyUploader("POST", url, headers);
    }

    @Override
    public Uploader startPut(String url, Iterable<Header> headers) {
        return new BodyUploader("PUT", url, headers);
    }

    private class BodyUploader extends Uploader {
        private final String method;
        private final String url;
        private final Iterable<Header> headers;
        private final ByteArrayOutputStream body = new ByteArrayOutputStream();

        BodyUploader(String method, String url, Iterable<Header> headers) {
            this.method = method;
            this.url = url;
            this.headers = headers;
        }

        @Override
        public OutputStream getBody() {
            return body;
        }

        @Override
        public void close() {
        }

        @Override
        public void abort() {
            body.reset();
        }

        @Override
        public Response finish() throws IOException {
            return answer(method, url, headers, body.toByteArray());
        }
    }

    private synchronized Response answer(String method, String url, Iterable<Header> headers, byte[] body) throws IOException {
        Map<String, String> header = new HashMap<>();
        for (Header h : headers) {
            header.put(h.getKey().toLowerCase(Locale.US), h.getValue());
        }
        String route = url.contains("?") ? url.substring(0, url.indexOf('?')) : url;
        if (!route.startsWith("https://api.dropboxapi.com/2/") && !route.startsWith("https://content.dropboxapi.com/2/")) {
            throw new IOException("unknown host: " + url);
        }
        if (!"POST".equals(method)) {
            return text(405, "Method not allowed");
        }
        String authorization = header.get("authorization");
        if (authorization == null || !authorization.startsWith("Bearer ")
                || !tokens.contains(authorization.substring("Bearer ".length()))) {
            return json(401, "{\"error_summary\": \"invalid_access_token/\", \"error\": {\".tag\": \"invalid_access_token\"}}");
        }
        try {
            switch (route) {
                case "https://api.dropboxapi.com/2/auth/token/revoke":
                    tokens.remove(authorization.substring("Bearer ".length()));
                    return json(200, "null");
                case "https://content.dropboxapi.com/2/files/upload": {
                    JSONObject arg = new JSONObject(header.get("dropbox-api-arg"));
                    Object mode = arg.opt("mode");
                    // A mode other than overwrite gets a 400 here, though Dropbox also serves add
                    // and update; an upload with no mode overwrites here, whereas Dropbox's
                    // default mode, add, does not replace an existing file.
                    if (mode != null && !"overwrite".equals(mode instanceof JSONObject ? ((JSONObject) mode).optString(".tag") : mode)) {
                        return text(400, "Error in call to API function \"files/upload\": the stand-in serves mode \"overwrite\" only");
                    }
                    // Any path string is stored as given, while Dropbox rejects a path that does
                    // not start with a slash or an id: or ns: reference.
                    String path = arg.getString("path");
                    String key = path.toLowerCase(Locale.US);
                    files.put(key, body);
                    names.put(key, path);
                    revision++;
                    return json(200, metadata(key));
                }
                case "https://content.dropboxapi.com/2/files/download": {
                    // The path is only matched by name here, so a download by id: or rev: finds
                    // nothing, unlike in Dropbox.
                    String key = new JSONObject(header.get("dropbox-api-arg")).getString("path").toLowerCase(Locale.US);
                    if (!files.containsKey(key)) {
                        return json(409, "{\"error_summary\": \"path/not_found/\", \"error\": {\".tag\": \"path\", \"path\": {\".tag\": \"not_found\"}}}");
                    }
                    Map<String, List<String>> answerHeaders = new HashMap<>();
                    answerHeaders.put("Content-Type", Collections.singletonList("application/octet-stream"));
                    answerHeaders.put("Dropbox-API-Result", Collections.singletonList(metadata(key)));
                    return new Response(200, new ByteArrayInputStream(files.get(key)), answerHeaders);
                }
                default:
                    return text(404, "Unknown API function: " + route);
            }
        } catch (JSONException | NullPointerException e) {
            return text(400, "Error in call to API function: could not decode Dropbox-API-Arg");
        }
    }

    private String metadata(String key) throws JSONException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Both dates are the time of the request here, whereas Dropbox keeps the client_modified
        // that an upload supplied.
        String now = format.format(new Date());
        String path = names.get(key);
        return new JSONObject()
                .put("name", path.substring(path.lastIndexOf('/') + 1))
                .put("id", "id:" + Integer.toHexString(key.hashCode()))
                .put("client_modified", now)
                .put("server_modified", now)
                .put("rev", Long.toHexString(revision))
                .put("size", files.get(key).length)
                .put("path_lower", key)
                .put("path_display", path)
                .toString();
    }

    private static Response json(int status, String body) {
        return new Response(status, new ByteArrayInputStream(body.getBytes(UTF8)),
                Collections.singletonMap("Content-Type", Collections.singletonList("application/json")));
    }

    private static Response text(int status, String body) {
        return new Response(status, new ByteArrayInputStream(body.getBytes(UTF8)),
                Collections.singletonMap("Content-Type", Collections.singletonList("text/plain; charset=utf-8")));
    }
}
