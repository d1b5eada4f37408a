package com.renrovel.glass.model.radio;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the title that a Shoutcast/Icecast stream sends in its ICY metadata block.
 */
public class StreamSource {

    private static final Pattern TITLE = Pattern.compile("StreamTitle='(.*?)';");

    private URL url;
    private String metadata = "";

    public void setUrl(URL url) {
        this.url = url;
        this.metadata = "";
    }

    /**
     * Asks the stream for metadata and keeps the first block it sends; a stream without metadata
     * leaves the block empty.
     */
    public void update() throws IOException {
        if (url == null)
            throw new IOException("No stream address");
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestProperty("Icy-MetaData", "1");
        try {
            int interval = connection.getHeaderFieldInt("icy-metaint", 0);
            String block = "";
            if (interval > 0) {
                DataInputStream in = new DataInputStream(connection.getInputStream());
                in.skipBytes(interval);
                byte[] bytes = new byte[in.readUnsignedByte() * 16];
                in.readFully(bytes);
                block = new String(bytes, StandardCharsets.UTF_8).trim();
            }
            metadata = block;
        } finally {
            connection.disconnect();
        }
    }

    /**
     * The title from the last metadata block, or an empty string.
     */
    public String fetchTag() throws IOException {
        Matcher matcher = TITLE.matcher(metadata);
        return matcher.find() ? matcher.group(1) : "";
    }
}
