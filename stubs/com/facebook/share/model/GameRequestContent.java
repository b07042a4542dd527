// Stand-in for the Facebook SDK's GameRequestContent (the SDK is not to be had here): a game request to send.
package com.facebook.share.model;

public final class GameRequestContent {
    public enum Filters {
        APP_NON_USERS
    }

    private final String title;
    private final String message;
    private final Filters filters;

    private GameRequestContent(String title, String message, Filters filters) {
        this.title = title;
        this.message = message;
        this.filters = filters;
    }

    // stand-in internal (the three getters): read by the stand-in's GameRequestDialog (another package)
    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public Filters getFilters() {
        return filters;
    }

    public static class Builder {
        private String title;
        private String message;
        private Filters filters;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setFilters(Filters filters) {
            this.filters = filters;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(title, message, filters);
        }
    }
}
