/*
 * Serves OSS object requests from files under the data dir. serve reads the whole body, handles
 * /sts and /sign first, then splits the path into bucket and key, calls authorize and dispatches
 * by method and query. An object's bytes sit under objects/ and its Content-Type, ETag, kind and
 * CRC-64 in a properties file under meta/, both named by the url-encoded key. OssError becomes
 * OSS's XML error body; any other exception gives a 500 with plain text.
 */
package ossstub;

import com.alibaba.sdk.android.oss.common.utils.CRC64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import fi.iki.elonen.NanoHTTPD;

/**
 * A small working replacement for Aliyun OSS, which can't be had here, on NanoHTTPD (the JDK's own
 * HTTP server rewrites the case of header names, and the OSS SDK reads some of them as OSS writes
 * them), with path-style urls /&lt;bucket&gt;/&lt;key&gt;. Buckets and objects live in the data
 * dir; every request is checked against the OSS signature (header or presigned url) under the key
 * the server was started with, or under a key it issued at /sts. On the same server stands the
 * app's own credential server: POST /sts issues a temporary key, POST /sign signs "content".
 * Run: mvn -q compile exec:java -Dexec.args="&lt;port&gt; &lt;data dir&gt; &lt;key id&gt; &lt;key secret&gt;"
 */
public class OssStubServer extends NanoHTTPD {

    /** The query parameters that the OSS signature covers. */
    private static final List<String> SIGNED = Arrays.asList("acl", "uploads", "location", "cors",
            "logging", "website", "referer", "lifecycle", "delete", "append", "uploadId", "partNumber",
            "security-token", "position", "response-cache-control", "response-content-disposition",
            "response-content-encoding", "response-content-language", "response-content-type",
            "response-expires", "x-oss-process", "sequential", "symlink", "restore", "tagging",
            "objectMeta", "bucketInfo");

    private final File data;
    private final String keyId;
    private final String keySecret;
    /** Issued key id: {secret, security token}. */
    private final Map<String, String[]> issued = new ConcurrentHashMap<>();

    /** Listens on 127.0.0.1 at the port (0: any free one) once started. */
    public OssStubServer(int port, File data, String keyId, String keySecret) {
        super("127.0.0.1", port);
        this.data = data;
        this.keyId = keyId;
        this.keySecret = keySecret;
        data.mkdirs();
    }

    public static void main(String[] args) throws IOException {
        OssStubServer server = new OssStubServer(Integer.parseInt(args[0]), new File(args[1]), args[2], args[3]);
        server.start(SOCKET_READ_TIMEOUT, false);
        System.out.println("OSS stand-in on http://127.0.0.1:" + server.getListeningPort() + ", data in " + args[1]);
    }

    /** Answers as they are stored, never gzipped on the way. */
    @Override
    protected boolean useGzipWhenAccepted(Response response) {
        return false;
    }

    /** An OSS error answer. */
    static class OssError extends Exception {
        final int status;
        final String code;

        OssError(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    @Override
    public Response serve(IHTTPSession session) {
        String requestId = UUID.randomUUID().toString().replace("-", "").substring(0, 24).toUpperCase();
        String method = session.getMethod().name();
        Response response;
        try {
            String path = session.getUri();
            // getParameters, not getQueryParameterString: that one keeps the query of the connection's
            // previous request when this one has none
            Map<String, String> query = new HashMap<>();
            for (Map.Entry<String, List<String>> parameter : session.getParameters().entrySet()) {
                query.put(parameter.getKey(), parameter.getValue().get(0));
            }
            Map<String, String> headers = session.getHeaders();
            String length = headers.get("content-length");
            byte[] body = length == null ? new byte[0] : session.getInputStream().readNBytes(Integer.parseInt(length));
            if ("POST".equals(method) && "/sts".equals(path)) {
                response = issue();
            } else if ("POST".equals(method) && "/sign".equals(path)) {
                String content = parse(new String(body, StandardCharsets.UTF_8)).get("content");
                response = answer(200, "text/plain", ("OSS " + keyId + ":" + sign(keySecret, content)).getBytes(StandardCharsets.UTF_8));
            } else {
                String[] parts = path.substring(1).split("/", 2);
                String bucket = parts[0];
                String key = parts.length > 1 ? parts[1] : "";
                authorize(headers, method, bucket, key, query);
                if (key.isEmpty()) {
                    if ("PUT".equals(method)) {
                        response = createBucket(headers, bucket);
                    } else if ("GET".equals(method)) {
                        response = list(bucket, query);
                    } else {
                        // Deleting a bucket and a batch delete (POST ?delete) end here as 405,
                        // where OSS carries both out.
                        throw new OssError(405, "MethodNotAllowed", "The specified method is not allowed.");
                    }
                } else if (query.containsKey("uploads") || query.containsKey("uploadId")) {
                    response = multipart(method, bucket, key, query, body);
                } else if ("PUT".equals(method)) {
                    response = put(headers, bucket, key, body);
                } else if ("GET".equals(method) || "HEAD".equals(method)) {
                    // Range headers and x-oss-process values other than the two imm ones are
                    // ignored, so the whole stored object comes back, unlike OSS, which answers a
                    // byte range or an image processed as asked.
                    response = get(method, bucket, key, query.get("x-oss-process"));
                } else if ("DELETE".equals(method)) {
                    existingBucket(bucket);
                    Files.deleteIfExists(object(bucket, key).toPath());
                    Files.deleteIfExists(metaFile(bucket, key).toPath());
                    response = answer(204, null, new byte[0]);
                } else {
                    // An append upload (POST ?append&position) ends here as 405, where OSS appends
                    // to the object.
                    throw new OssError(405, "MethodNotAllowed", "The specified method is not allowed.");
                }
            }
        } catch (OssError e) {
            response = answer(e.status, "application/xml", ("HEAD".equals(method) ? "" : xml("Error", "<Code>" + e.code
                    + "</Code><Message>" + escape(e.getMessage()) + "</Message><RequestId>" + requestId
                    + "</RequestId><HostId>127.0.0.1</HostId>")).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            response = answer(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        response.addHeader("x-oss-request-id", requestId);
        return response;
    }

    private Response issue() {
        String id = "STS." + UUID.randomUUID().toString().replace("-", "");
        String secret = UUID.randomUUID().toString().replace("-", "");
        String token = Base64.getEncoder().encodeToString(UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8));
        issued.put(id, new String[]{secret, token});
        String json = "{\"AccessKeyId\":\"" + id + "\",\"AccessKeySecret\":\"" + secret + "\",\"SecurityToken\":\""
                + token + "\",\"Expiration\":\"" + format("yyyy-MM-dd'T'HH:mm:ss'Z'", new Date(System.currentTimeMillis() + 3600_000L)) + "\"}";
        return answer(200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Checks the request's signature, from its Authorization header or its presigned url; a
     * request with neither is let through only as far as its bucket's acl allows.
     */
    private void authorize(Map<String, String> headers, String method, String bucket, String key, Map<String, String> query) throws Exception {
        String authorization = headers.get("authorization");
        String id;
        String signature;
        String date;
        String token;
        if (authorization != null && authorization.startsWith("OSS ") && authorization.contains(":")) {
            id = authorization.substring(4, authorization.lastIndexOf(':'));
            signature = authorization.substring(authorization.lastIndexOf(':') + 1);
            // The Date header is only signed, never compared with the clock, unlike OSS, which
            // refuses a request whose time is too far from its own.
            date = headers.get("date");
            token = headers.get("x-oss-security-token");
        } else if (query.containsKey("Signature")) {
            id = query.get("OSSAccessKeyId");
            signature = query.get("Signature");
            date = query.get("Expires");
            token = query.get("security-token");
            if (Long.parseLong(date) < System.currentTimeMillis() / 1000) {
                throw new OssError(403, "AccessDenied", "Request has expired.");
            }
        } else {
            String acl = new String(Files.readAllBytes(new File(existingBucket(bucket), "acl").toPath()), StandardCharsets.UTF_8);
            boolean read = "GET".equals(method) || "HEAD".equals(method);
            if (!acl.equals("public-read-write") && !(read && acl.equals("public-read"))) {
                throw new OssError(403, "AccessDenied", "You have no right to access this object because of bucket acl.");
            }
            return;
        }
        String secret = keyId.equals(id) ? keySecret : null;
        String[] temporary = issued.get(id);
        if (temporary != null && temporary[1].equals(token)) {
            secret = temporary[0];
        }
        if (secret == null) {
            throw new OssError(403, "InvalidAccessKeyId", "The OSS Access Key Id you provided does not exist in our records.");
        }
        TreeMap<String, String> signed = new TreeMap<>();
        signed.put("content-md5", "");
        signed.put("content-type", "");
        signed.put("date", date == null ? "" : date);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            String name = header.getKey().toLowerCase(Locale.US);
            if (name.equals("content-md5") || name.equals("content-type") || name.startsWith("x-oss-")) {
                signed.put(name, header.getValue().trim());
            }
        }
        StringBuilder canonical = new StringBuilder(method).append('\n');
        for (Map.Entry<String, String> entry : signed.entrySet()) {
            canonical.append(entry.getKey().startsWith("x-oss-") ? entry.getKey() + ":" + entry.getValue() : entry.getValue()).append('\n');
        }
        canonical.append('/').append(bucket).append('/').append(key);
        char separator = '?';
        for (String name : new TreeSet<>(query.keySet())) {
            if (SIGNED.contains(name)) {
                canonical.append(separator).append(name);
                if (!query.get(name).isEmpty()) {
                    canonical.append('=').append(query.get(name));
                }
                separator = '&';
            }
        }
        if (!sign(secret, canonical.toString()).equals(signature)) {
            throw new OssError(403, "SignatureDoesNotMatch", "The request signature we calculated does not match the signature you provided.");
        }
    }

    private Response createBucket(Map<String, String> headers, String bucket) throws Exception {
        File dir = new File(data, bucket);
        if (dir.exists()) {
            throw new OssError(409, "BucketAlreadyExists", "The requested bucket name is not available.");
        }
        new File(dir, "objects").mkdirs();
        new File(dir, "meta").mkdirs();
        String acl = headers.get("x-oss-acl");
        Files.write(new File(dir, "acl").toPath(), (acl == null ? "private" : acl).getBytes(StandardCharsets.UTF_8));
        Response response = answer(200, null, new byte[0]);
        response.addHeader("Location", "/" + bucket);
        return response;
    }

    private Response put(Map<String, String> headers, String bucket, String key, byte[] body) throws Exception {
        existingBucket(bucket);
        String source = headers.get("x-oss-copy-source");
        if (source == null) {
            String type = headers.get("content-type");
            // The body is stored without checking it against a Content-MD5 header, and
            // x-oss-meta-* headers are not kept. OSS rejects such a mismatch with InvalidDigest
            // and returns user metadata on GET and HEAD.
            Properties meta = store(bucket, key, body, type == null ? "application/octet-stream" : type, quotedMd5(body), "Normal");
            Response response = answer(200, null, new byte[0]);
            response.addHeader("ETag", meta.getProperty("ETag"));
            response.addHeader("x-oss-hash-crc64ecma", meta.getProperty("crc"));
            return response;
        }
        String[] from = URLDecoder.decode(source, "UTF-8").substring(1).split("/", 2);
        File copied = existing(from[0], from[1]);
        Properties sourceMeta = meta(from[0], from[1]);
        Properties meta = store(bucket, key, Files.readAllBytes(copied.toPath()), sourceMeta.getProperty("Content-Type"),
                sourceMeta.getProperty("ETag"), sourceMeta.getProperty("Type"));
        Response response = answer(200, "application/xml", xml("CopyObjectResult", "<LastModified>" + iso(object(bucket, key))
                + "</LastModified><ETag>" + escape(meta.getProperty("ETag")) + "</ETag>").getBytes(StandardCharsets.UTF_8));
        response.addHeader("x-oss-hash-crc64ecma", meta.getProperty("crc"));
        return response;
    }

    /**
     * The object's bytes and headers; imm/detectface and imm/tagimage answer a JSON object made
     * from the stored object, a plain stand-in, since nothing here detects faces or tags images;
     * it carries the object's ETag and Last-Modified, but not its CRC, which is of other bytes.
     */
    private Response get(String method, String bucket, String key, String process) throws Exception {
        File file = existing(bucket, key);
        Properties meta = meta(bucket, key);
        Response response;
        if ("imm/detectface".equals(process) || "imm/tagimage".equals(process)) {
            String json = "{\"key\":\"" + key.replace("\\", "\\\\").replace("\"", "\\\"") + "\",\"size\":" + file.length()
                    + ",\"type\":\"" + meta.getProperty("Content-Type") + "\",\"process\":\"" + process + "\"}";
            response = answer(200, "application/json", json.getBytes(StandardCharsets.UTF_8));
        } else {
            response = newFixedLengthResponse(Response.Status.OK, meta.getProperty("Content-Type"),
                    "HEAD".equals(method) ? null : new FileInputStream(file), file.length());
            response.addHeader("x-oss-hash-crc64ecma", meta.getProperty("crc"));
            if ("HEAD".equals(method)) {
                response.addHeader("Content-Length", String.valueOf(file.length()));
            }
        }
        response.addHeader("ETag", meta.getProperty("ETag"));
        response.addHeader("x-oss-object-type", meta.getProperty("Type"));
        response.addHeader("Last-Modified", format("EEE, dd MMM yyyy HH:mm:ss 'GMT'", new Date(file.lastModified())));
        return response;
    }

    /**
     * A ListBucketResult: keys after the marker under the prefix, those that share a part up to
     * the delimiter folded into one CommonPrefixes entry, at most max-keys entries.
     */
    private Response list(String bucket, Map<String, String> query) throws Exception {
        File dir = existingBucket(bucket);
        String prefix = query.getOrDefault("prefix", "");
        String marker = query.getOrDefault("marker", "");
        String delimiter = query.getOrDefault("delimiter", "");
        // max-keys is taken as given, without the limit of 1000 keys per page that OSS applies.
        int maxKeys = Integer.parseInt(query.getOrDefault("max-keys", "100"));
        TreeSet<String> keys = new TreeSet<>();
        for (String name : new File(dir, "objects").list()) {
            keys.add(URLDecoder.decode(name, "UTF-8"));
        }
        StringBuilder contents = new StringBuilder();
        TreeSet<String> prefixes = new TreeSet<>();
        int count = 0;
        String last = null;
        boolean truncated = false;
        for (String key : keys) {
            if (!key.startsWith(prefix) || key.compareTo(marker) <= 0
                    || (!delimiter.isEmpty() && marker.endsWith(delimiter) && key.startsWith(marker))) {
                continue;
            }
            int cut = delimiter.isEmpty() ? -1 : key.indexOf(delimiter, prefix.length());
            String common = cut < 0 ? null : key.substring(0, cut + delimiter.length());
            if (common != null && prefixes.contains(common)) {
                continue;
            }
            if (count == maxKeys) {
                truncated = true;
                break;
            }
            count++;
            if (common != null) {
                prefixes.add(common);
                last = common;
                continue;
            }
            last = key;
            File file = object(bucket, key);
            Properties meta = meta(bucket, key);
            contents.append("<Contents><Key>").append(escape(key)).append("</Key><LastModified>").append(iso(file))
                    .append("</LastModified><ETag>").append(escape(meta.getProperty("ETag"))).append("</ETag><Type>")
                    .append(meta.getProperty("Type")).append("</Type><Size>").append(file.length())
                    .append("</Size><StorageClass>Standard</StorageClass><Owner><ID>").append(keyId)
                    .append("</ID><DisplayName>").append(keyId).append("</DisplayName></Owner></Contents>");
        }
        for (String common : prefixes) {
            contents.append("<CommonPrefixes><Prefix>").append(escape(common)).append("</Prefix></CommonPrefixes>");
        }
        return answer(200, "application/xml", xml("ListBucketResult", "<Name>" + bucket + "</Name><Prefix>" + escape(prefix)
                + "</Prefix><Marker>" + escape(marker) + "</Marker><MaxKeys>" + maxKeys + "</MaxKeys><Delimiter>"
                + escape(delimiter) + "</Delimiter><IsTruncated>" + truncated + "</IsTruncated>"
                + (truncated ? "<NextMarker>" + escape(last) + "</NextMarker>" : "") + contents).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Multipart upload: initiate (?uploads), upload a part (?partNumber&amp;uploadId), list the
     * parts (GET ?uploadId), complete (POST ?uploadId) and abort (DELETE ?uploadId).
     */
    private Response multipart(String method, String bucket, String key, Map<String, String> query, byte[] body) throws Exception {
        File uploads = new File(existingBucket(bucket), "uploads");
        if (query.containsKey("uploads") && "POST".equals(method)) {
            String uploadId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            new File(uploads, uploadId).mkdirs();
            return answer(200, "application/xml", xml("InitiateMultipartUploadResult", "<Bucket>" + bucket + "</Bucket><Key>"
                    + escape(key) + "</Key><UploadId>" + uploadId + "</UploadId>").getBytes(StandardCharsets.UTF_8));
        }
        String uploadId = query.get("uploadId");
        File upload = new File(uploads, uploadId == null ? "" : uploadId.replace("/", ""));
        if (uploadId == null || uploadId.isEmpty() || !upload.isDirectory()) {
            throw new OssError(404, "NoSuchUpload", "The specified upload does not exist.");
        }
        if ("PUT".equals(method) && query.containsKey("partNumber")) {
            int number = Integer.parseInt(query.get("partNumber"));
            Files.write(new File(upload, String.valueOf(number)).toPath(), body);
            Response response = answer(200, null, new byte[0]);
            response.addHeader("ETag", quotedMd5(body));
            response.addHeader("x-oss-hash-crc64ecma", crc(body));
            return response;
        } else if ("GET".equals(method)) {
            StringBuilder parts = new StringBuilder();
            for (int number : partNumbers(upload)) {
                File part = new File(upload, String.valueOf(number));
                byte[] bytes = Files.readAllBytes(part.toPath());
                parts.append("<Part><PartNumber>").append(number).append("</PartNumber><LastModified>").append(iso(part))
                        .append("</LastModified><ETag>").append(escape(quotedMd5(bytes))).append("</ETag><Size>")
                        .append(bytes.length).append("</Size></Part>");
            }
            // Every part comes in one page that is never truncated; max-parts and
            // part-number-marker in the query are ignored, where OSS pages the list.
            return answer(200, "application/xml", xml("ListPartsResult", "<Bucket>" + bucket + "</Bucket><Key>" + escape(key)
                    + "</Key><UploadId>" + uploadId + "</UploadId><PartNumberMarker>0</PartNumberMarker><MaxParts>1000"
                    + "</MaxParts><IsTruncated>false</IsTruncated>" + parts).getBytes(StandardCharsets.UTF_8));
        } else if ("POST".equals(method)) {
            MessageDigest md5s = MessageDigest.getInstance("MD5");
            ByteArrayOutputStream whole = new ByteArrayOutputStream();
            Matcher part = Pattern.compile("<PartNumber>(\\d+)</PartNumber>").matcher(new String(body, StandardCharsets.UTF_8));
            int count = 0;
            // Only the part numbers in the completion body are read; the ETags listed with them
            // are not compared with the stored parts, as OSS compares them.
            while (part.find()) {
                File file = new File(upload, part.group(1));
                if (!file.exists()) {
                    throw new OssError(400, "InvalidPart", "One or more of the specified parts could not be found.");
                }
                byte[] bytes = Files.readAllBytes(file.toPath());
                md5s.update(MessageDigest.getInstance("MD5").digest(bytes));
                whole.write(bytes);
                count++;
            }
            String etag = "\"" + hex(md5s.digest()) + "-" + count + "\"";
            // The completed object is always typed application/octet-stream, whatever Content-Type
            // came with the initiate request, unlike OSS, which keeps that type for the object.
            Properties meta = store(bucket, key, whole.toByteArray(), "application/octet-stream", etag, "Multipart");
            delete(upload);
            Response response = answer(200, "application/xml", xml("CompleteMultipartUploadResult", "<Location>/" + bucket
                    + "/" + escape(key) + "</Location><Bucket>" + bucket + "</Bucket><Key>" + escape(key) + "</Key><ETag>"
                    + escape(etag) + "</ETag>").getBytes(StandardCharsets.UTF_8));
            response.addHeader("x-oss-hash-crc64ecma", meta.getProperty("crc"));
            return response;
        } else if ("DELETE".equals(method)) {
            delete(upload);
            return answer(204, null, new byte[0]);
        } else {
            throw new OssError(405, "MethodNotAllowed", "The specified method is not allowed.");
        }
    }

    private static TreeSet<Integer> partNumbers(File upload) {
        TreeSet<Integer> numbers = new TreeSet<>();
        for (String name : upload.list()) {
            numbers.add(Integer.parseInt(name));
        }
        return numbers;
    }

    private static void delete(File dir) {
        for (File file : dir.listFiles()) {
            file.delete();
        }
        dir.delete();
    }

    private Properties store(String bucket, String key, byte[] bytes, String type, String etag, String kind) throws IOException {
        Files.write(object(bucket, key).toPath(), bytes);
        Properties meta = new Properties();
        meta.setProperty("Content-Type", type);
        meta.setProperty("ETag", etag);
        meta.setProperty("Type", kind);
        meta.setProperty("crc", crc(bytes));
        try (FileOutputStream out = new FileOutputStream(metaFile(bucket, key))) {
            meta.store(out, null);
        }
        return meta;
    }

    private Properties meta(String bucket, String key) throws IOException {
        Properties meta = new Properties();
        try (FileInputStream in = new FileInputStream(metaFile(bucket, key))) {
            meta.load(in);
        }
        return meta;
    }

    private File existingBucket(String bucket) throws OssError {
        File dir = new File(data, bucket);
        if (bucket.isEmpty() || !new File(dir, "objects").isDirectory()) {
            throw new OssError(404, "NoSuchBucket", "The specified bucket does not exist.");
        }
        return dir;
    }

    private File existing(String bucket, String key) throws OssError, IOException {
        existingBucket(bucket);
        File file = object(bucket, key);
        if (!file.isFile()) {
            throw new OssError(404, "NoSuchKey", "The specified key does not exist.");
        }
        return file;
    }

    private File object(String bucket, String key) throws IOException {
        return new File(new File(new File(data, bucket), "objects"), URLEncoder.encode(key, "UTF-8"));
    }

    private File metaFile(String bucket, String key) throws IOException {
        return new File(new File(new File(data, bucket), "meta"), URLEncoder.encode(key, "UTF-8"));
    }

    private static Response answer(int status, String type, byte[] body) {
        return newFixedLengthResponse(Response.Status.lookup(status), type, new ByteArrayInputStream(body), body.length);
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> values = new HashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                values.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return values;
    }

    static String sign(String secret, String content) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(content.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String crc(byte[] bytes) {
        CRC64 crc = new CRC64();
        crc.update(bytes, 0, bytes.length);
        return Long.toUnsignedString(crc.getValue());
    }

    private static String quotedMd5(byte[] bytes) throws Exception {
        return "\"" + hex(MessageDigest.getInstance("MD5").digest(bytes)) + "\"";
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    private static String iso(File file) {
        return format("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", new Date(file.lastModified()));
    }

    private static String format(String pattern, Date date) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(date);
    }

    private static String xml(String root, String inner) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<" + root + ">" + inner + "</" + root + ">";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
