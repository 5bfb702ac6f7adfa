package com.dorrolor.smslibrary.util;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.StreamDownloadTask;

import java.io.IOException;
import java.io.InputStream;

/**
 * Builds one fetcher per model.
 */
public final class FirebaseFileLoaderFactory implements StreamModelLoader<StorageReference> {

    @Override
    public final DataFetcher<InputStream> getResourceFetcher(StorageReference model, int width, int height) {
        return new FirebaseFileFetcher(model);
    }

    private final class FirebaseFileFetcher implements DataFetcher<InputStream> {

        private StorageReference reference;
        private InputStream stream;

        FirebaseFileFetcher(StorageReference ref) {
            reference = ref;
        }

        @Override
        public final void cleanup() {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    // nothing more to release
                }
            }
        }

        @Override
        public final void cancel() {

        }

        // Opens the stream for the reference and waits for it on the calling thread.
        @Override
        public final InputStream loadData(Priority priority) throws Exception {
            Task<StreamDownloadTask.TaskSnapshot> streamTask = reference.getStream();
            // This call blocks the calling thread, so it has to run off the main thread, as the
            // check's message states.
            // If the task has already finished, its result is read at once. Otherwise the thread
            // blocks on the awaiter before reading the result.
            return stream = Tasks.await(streamTask).getStream();
        }

        @Override
        public final String getId() {
            String path = reference.getPath();
            assert path != null;
            return path;
        }
    }
}
