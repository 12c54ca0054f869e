/*
 * Counts the bytes passing through a wrapped OutputStream and reports the running total to a
 * ProgressListener after each write.
 */
package cn.com.drararel.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class OutputProgress {
    public OutputProgress(ProgressListener listener) {
        this.listener = listener;
    }

    public OutputProgress() {
    }

    private ProgressListener listener;




    public static class ProgressOutputStream extends FilterOutputStream {

        private final ProgressListener listener;
        /**
         * Running total since construction; it is never reset, so reported values keep growing
         * across all writes on this instance.
         */
        private long count = 0L;

        public ProgressOutputStream(OutputStream out, ProgressListener listener) {
            super(out);
            this.listener = listener;
            this.count = 0L;
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            // Writes to out directly rather than through super, whose array write goes through
            // write(int) and would count every byte twice.
            out.write(b, off, len);
            count += len;
            listener.onProgress(count);
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            count += 1;
            listener.onProgress(count);
        }

    }

    public interface ProgressListener {
        void onProgress(long progress);
    }


}
