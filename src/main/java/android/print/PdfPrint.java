/*
 * Chains the adapter's two stages: onLayout runs first, and only its finished callback opens the
 * target file and starts onWrite. Each run ends in one of two ways: success with the file's
 * absolute path, or onFailure. A failed layout never touches the file. A failed open never starts
 * the write. The descriptor lives from the open until the write reports back, and it is closed on
 * both the finished and the failed write.
 */
package android.print;

import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;

/**
 * Lays a PrintDocumentAdapter's document out with the given attributes and writes all of its pages
 * to a file. It sits in android.print so that it can create the adapter's layout and write
 * callbacks.
 */
public class PdfPrint {

    /**
     * Fixed at construction and handed to every layout as the new attributes.
     */
    private final PrintAttributes printAttributes;

    public PdfPrint(PrintAttributes printAttributes) {
        this.printAttributes = printAttributes;
    }

    public void print(final PrintDocumentAdapter printAdapter, final File dir, final String fileName,
                      final CallbackPrint callback) {
        // The old attributes and the extras are null, and the fresh CancellationSignal is never
        // cancelled, so nothing here can stop a run once it starts.
        printAdapter.onLayout(null, printAttributes, new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                final File file = new File(dir, fileName);
                final ParcelFileDescriptor descriptor;
                try {
                    // MODE_TRUNCATE empties an existing file of the same name, so a repeated
                    // export overwrites it rather than appending; MODE_CREATE makes the file when
                    // it is absent.
                    descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_CREATE
                            | ParcelFileDescriptor.MODE_TRUNCATE | ParcelFileDescriptor.MODE_READ_WRITE);
                } catch (IOException e) {
                    callback.onFailure();
                    return;
                }
                // ALL_PAGES asks for every page the layout produced, whatever their count.
                printAdapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, descriptor, new CancellationSignal(),
                        new PrintDocumentAdapter.WriteResultCallback() {
                            @Override
                            public void onWriteFinished(PageRange[] pages) {
                                // The descriptor is released before success is reported, so the
                                // caller gets the path of a file this class no longer holds open.
                                close(descriptor);
                                callback.success(file.getAbsolutePath());
                            }

                            @Override
                            public void onWriteFailed(CharSequence error) {
                                close(descriptor);
                                callback.onFailure();
                            }
                        });
            }

            @Override
            public void onLayoutFailed(CharSequence error) {
                callback.onFailure();
            }
        }, null);
    }

    private static void close(ParcelFileDescriptor descriptor) {
        try {
            descriptor.close();
        } catch (IOException ignored) {
            // The pages are written; a failed close leaves nothing to report.
        }
    }

    public interface CallbackPrint {
        void success(String path);

        void onFailure();
    }
}
