// Stand-in for Minecraft's Resource: one data-pack file, readable as text.
package net.minecraft.server.packs.resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class Resource {
    public interface IoSupplier { InputStream get() throws IOException; }

    private final IoSupplier streamSupplier;

    /**
     * Takes only the stream supplier, while Minecraft's Resource also keeps its source pack and
     * metadata.
     */
    public Resource(IoSupplier streamSupplier) { this.streamSupplier = streamSupplier; }

    public InputStream open() throws IOException { return streamSupplier.get(); }

    public BufferedReader openAsReader() throws IOException {
        return new BufferedReader(new InputStreamReader(open(), StandardCharsets.UTF_8));
    }
}
