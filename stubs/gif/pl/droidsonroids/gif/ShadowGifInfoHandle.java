package pl.droidsonroids.gif;

import android.content.res.AssetFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Stand-in, under Robolectric, for the native part of android-gif-drawable's GifInfoHandle,
 * whose Android-only decoder library cannot load on a JVM. It reads the GIF's own header and
 * blocks for its size and frame count; it decodes no pixels, so frames render nothing.
 */
@Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
public class ShadowGifInfoHandle {

    private int width;
    private int height;
    private int frameCount;

    /**
     * The body is empty, so the library's static setup that loads its native decoder never runs.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    /**
     * The asset's whole byte range is read into memory and parsed in Java, where the library
     * passes the descriptor to its native decoder.
     */
    @Implementation
    protected void __constructor__(AssetFileDescriptor afd) throws IOException {
        byte[] data = new byte[(int) afd.getLength()];
        try (FileInputStream in = new FileInputStream(afd.getFileDescriptor())) {
            in.getChannel().position(afd.getStartOffset());
            new DataInputStream(in).readFully(data);
        } finally {
            afd.close();
        }
        parse(ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN));
    }

    /** Walks the GIF blocks: the logical screen gives the size, each image descriptor a frame. */
    private void parse(ByteBuffer gif) throws IOException {
        byte[] signature = new byte[3];
        gif.get(signature);
        if (!"GIF".equals(new String(signature, "US-ASCII"))) {
            throw new IOException("Not a GIF");
        }
        gif.position(6);
        width = gif.getShort() & 0xFFFF;
        height = gif.getShort() & 0xFFFF;
        byte flags = gif.get();
        gif.position(gif.position() + 2);
        skipColorTable(gif, flags);
        while (gif.hasRemaining()) {
            int block = gif.get() & 0xFF;
            if (block == 0x3B) {
                break;
            } else if (block == 0x21) {
                gif.get();
                skipSubBlocks(gif);
            } else if (block == 0x2C) {
                frameCount++;
                gif.position(gif.position() + 8);
                skipColorTable(gif, gif.get());
                gif.get();
                skipSubBlocks(gif);
            } else {
                // This is a plain IOException, where the library reports a GifIOException.
                throw new IOException("Bad GIF block " + block);
            }
        }
    }

    private static void skipColorTable(ByteBuffer gif, byte flags) {
        if ((flags & 0x80) != 0) {
            gif.position(gif.position() + 3 * (2 << (flags & 0x07)));
        }
    }

    private static void skipSubBlocks(ByteBuffer gif) {
        int size;
        while ((size = gif.get() & 0xFF) != 0) {
            gif.position(gif.position() + size);
        }
    }

    @Implementation
    protected int getWidth() {
        return width;
    }

    @Implementation
    protected int getHeight() {
        return height;
    }

    @Implementation
    protected int getNumberOfFrames() {
        return frameCount;
    }
}
