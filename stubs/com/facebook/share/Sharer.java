// Stand-in for the Facebook SDK's Sharer (the SDK is not to be had here): the result of a share.
package com.facebook.share;

public interface Sharer {
    class Result {
        private final String postId;

        // stand-in internal: made by the stand-in's ShareDialog (another package)
        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
