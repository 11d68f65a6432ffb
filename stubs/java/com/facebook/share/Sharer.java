// Stand-in for the Facebook SDK's Sharer: Facebook is a sign-in/social service whose app and
// servers no machine here has. Only the Result type the share callback receives.
package com.facebook.share;

public interface Sharer {

    final class Result {

        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
