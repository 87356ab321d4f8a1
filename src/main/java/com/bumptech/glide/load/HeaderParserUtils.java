/*
 * Finds an image's orientation or type by trying a list of header parsers in order and returning
 * the first known answer. The public entry points differ only in the source they read: a file
 * descriptor, an input stream or a byte buffer. Each wraps its source handling in an IntParser or
 * TypeParser callback, and runIntParsers or runTypeParsers call that callback once per parser
 * until one gives something other than the unknown value. Stream sources are marked once and reset
 * after every parser, and descriptor sources get a fresh stream per parser, so each parser reads
 * from the same starting point.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

public final class HeaderParserUtils {

    /**
     * Runs one parser against a source the caller has captured and returns its orientation, so
     * runIntParsers does not depend on the kind of source.
     */
    public interface IntParser {
        int parse(ImageHeaderParser imageHeaderParser) throws IOException;
    }

    /**
     * Type counterpart of IntParser, used by runTypeParsers.
     */
    public interface TypeParser {
        ImageHeaderParser.ImageType parse(ImageHeaderParser imageHeaderParser) throws IOException;
    }

    @RequiresApi(21)
    public static int getOrientationFromFd(@NonNull final List<ImageHeaderParser> list, @NonNull final ParcelFileDescriptorRewinder parcelFileDescriptorRewinder, @NonNull final ArrayPool byteArrayPool) throws IOException {
        return runIntParsers(list, new IntParser() {
            @Override
            public int parse(ImageHeaderParser imageHeaderParser) throws IOException {
                RecyclableBufferedInputStream stream = null;
                int orientation;
                try {
                    // Each parser gets a new stream, built after rewindAndGet, so one parser's
                    // reads do not shift where the next one starts.
                    stream = new RecyclableBufferedInputStream(new FileInputStream(parcelFileDescriptorRewinder.rewindAndGet().getFileDescriptor()), byteArrayPool);
                    orientation = imageHeaderParser.getOrientation(stream, byteArrayPool);
                } catch (Throwable throwable) {
                    // On any failure the stream is closed and rewindAndGet called before
                    // rethrowing. Close errors are swallowed so they never replace the original
                    // exception. Rethrowing a Throwable compiles because Java's precise rethrow
                    // only sees IOException and unchecked types here.
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException ignored) {
                        }
                    }
                    parcelFileDescriptorRewinder.rewindAndGet();
                    throw throwable;
                }
                // Close errors are ignored so a parsed result is not lost to a cleanup failure.
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
                // Called on the success path too, so the descriptor goes through the same step
                // whether the parser returned or threw.
                parcelFileDescriptorRewinder.rewindAndGet();
                return orientation;
            }
        });
    }

    public static int getOrientationFromStream(@NonNull List<ImageHeaderParser> list, @Nullable InputStream inputStream, @NonNull final ArrayPool byteArrayPool) throws IOException {
        // A null stream yields unknown without calling any parser.
        if (inputStream == null) {
            return ImageHeaderParser.UNKNOWN_ORIENTATION;
        }
        // reset needs mark support, so streams without it are wrapped in a buffered stream that
        // takes its buffer from the array pool.
        if (!inputStream.markSupported()) {
            inputStream = new RecyclableBufferedInputStream(inputStream, byteArrayPool);
        }
        // Final copy that the anonymous class can capture, since inputStream may be reassigned
        // above.
        final InputStream body = inputStream;
        // Each parser may read up to 5 MB before the stream is reset for the next one
        inputStream.mark(5242880);
        return runIntParsers(list, new IntParser() {
            @Override
            public int parse(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.getOrientation(body, byteArrayPool);
                } finally {
                    // Reset in finally so the next parser, and the caller after return, see the
                    // stream at the mark even when a parser throws.
                    body.reset();
                }
            }
        });
    }

    /**
     * List order is priority order. The first parser whose answer is not UNKNOWN_ORIENTATION wins
     * and later ones are never called. An empty list returns unknown, and an exception from any
     * parser stops the loop and propagates. Example: answers unknown, 6, 3 return 6 after two
     * calls.
     */
    public static int runIntParsers(@NonNull List<ImageHeaderParser> list, IntParser intParser) throws IOException {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            int orientation = intParser.parse(list.get(i));
            if (orientation != ImageHeaderParser.UNKNOWN_ORIENTATION) {
                return orientation;
            }
        }
        return ImageHeaderParser.UNKNOWN_ORIENTATION;
    }

    /**
     * Same per-parser stream handling as getOrientationFromFd, but asking each parser for the
     * image type. getType here takes no array pool.
     */
    @NonNull
    @RequiresApi(21)
    public static ImageHeaderParser.ImageType getTypeFromFd(@NonNull final List<ImageHeaderParser> list, @NonNull final ParcelFileDescriptorRewinder parcelFileDescriptorRewinder, @NonNull final ArrayPool byteArrayPool) throws IOException {
        return runTypeParsers(list, new TypeParser() {
            @Override
            public ImageHeaderParser.ImageType parse(ImageHeaderParser imageHeaderParser) throws IOException {
                RecyclableBufferedInputStream stream = null;
                ImageHeaderParser.ImageType type;
                try {
                    stream = new RecyclableBufferedInputStream(new FileInputStream(parcelFileDescriptorRewinder.rewindAndGet().getFileDescriptor()), byteArrayPool);
                    type = imageHeaderParser.getType(stream);
                } catch (Throwable throwable) {
                    // Same cleanup and rethrow as in the orientation version.
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException ignored) {
                        }
                    }
                    parcelFileDescriptorRewinder.rewindAndGet();
                    throw throwable;
                }
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
                parcelFileDescriptorRewinder.rewindAndGet();
                return type;
            }
        });
    }

    /**
     * Type detection over a stream, with the same null check, wrapping, mark and reset as
     * getOrientationFromStream.
     */
    @NonNull
    public static ImageHeaderParser.ImageType getTypeFromStream(@NonNull List<ImageHeaderParser> list, @Nullable InputStream inputStream, @NonNull final ArrayPool byteArrayPool) throws IOException {
        if (inputStream == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        if (!inputStream.markSupported()) {
            inputStream = new RecyclableBufferedInputStream(inputStream, byteArrayPool);
        }
        final InputStream body = inputStream;
        // Each parser may read up to 5 MB before the stream is reset for the next one
        inputStream.mark(5242880);
        return runTypeParsers(list, new TypeParser() {
            @Override
            public ImageHeaderParser.ImageType parse(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.getType(body);
                } finally {
                    body.reset();
                }
            }
        });
    }

    /**
     * The same buffer object goes to every parser, and this method does not reset its position
     * between them. A null buffer returns UNKNOWN.
     */
    @NonNull
    public static ImageHeaderParser.ImageType getTypeFromBuffer(@NonNull List<ImageHeaderParser> list, @Nullable final ByteBuffer byteBuffer) throws IOException {
        if (byteBuffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        return runTypeParsers(list, new TypeParser() {
            @Override
            public ImageHeaderParser.ImageType parse(ImageHeaderParser imageHeaderParser) throws IOException {
                return imageHeaderParser.getType(byteBuffer);
            }
        });
    }

    /**
     * Works like runIntParsers: the first type other than UNKNOWN wins, and an empty list or
     * all-unknown answers give UNKNOWN.
     */
    @NonNull
    public static ImageHeaderParser.ImageType runTypeParsers(@NonNull List<ImageHeaderParser> list, TypeParser typeParser) throws IOException {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser.ImageType type = typeParser.parse(list.get(i));
            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                return type;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }
}
