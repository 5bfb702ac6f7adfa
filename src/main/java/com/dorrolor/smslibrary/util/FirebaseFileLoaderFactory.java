package com.dorrolor.smslibrary.util;

import com.google.android.gms.b.i;

/**
 * Builds one fetcher per model. The model must be an e_2, or the cast throws ClassCastException.
 */
public final class FirebaseFileLoaderFactory implements com.bumptech.glide.load.c.b.d_2 {

    @Override
    public final com.bumptech.glide.load.a.c_2 a(Object model, int width, int height) {
        com.google.firebase.b.e_2 ref = (com.google.firebase.b.e_2) model;
        return new FirebaseFileFetcher(ref);
    }

    private final class FirebaseFileFetcher implements com.bumptech.glide.load.a.c_2 {

        private com.google.firebase.b.e_2 reference;

        FirebaseFileFetcher(com.google.firebase.b.e_2 ref) {
            reference = ref;
        }

        @Override
        public final void a() {

        }

        @Override
        public final void c() {

        }

        // Opens the stream for the reference and waits for it on the calling thread.
        @Override
        public final Object a(int priority) throws Exception {
            com.google.firebase.b.e_2 ref = this.reference;
            com.google.firebase.b.g streamTask = new com.google.firebase.b.g(ref);
            if (streamTask.a(2)) {
                streamTask.f();
            }
            // This call blocks the calling thread, so it has to run off the main thread, as the
            // check's message states.
            com.google.android.gms.common.internal.c_2.c("Must not be called on the main application thread");
            com.google.android.gms.common.internal.c_2.a(streamTask, "Task must not be null");
            Object taskResult;
            // If the task has already finished, its result is read at once. Otherwise the thread
            // blocks on the awaiter before reading the result.
            if (streamTask.a()) {
                taskResult = i.a(streamTask);
            } else {
                i.a_2 awaiter = new i.a_2((byte) 0);
                i.a(streamTask, awaiter);
                awaiter.a.await();
                taskResult = i.a(streamTask);
            }
            return com.google.firebase.b.g.b(((com.google.firebase.b.g.b_2) taskResult).this$0$);
        }

        @Override
        public final String b() {
            String path = reference.a.getPath();
            assert path != null;
            return path;
        }
    }
}
