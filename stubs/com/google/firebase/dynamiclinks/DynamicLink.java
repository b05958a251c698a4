/*
 * Stand-in for com.google.firebase.dynamiclinks.DynamicLink (Firebase Dynamic Links SDK), which
 * the Maven registry does not serve. This is not the vendor's code: it has only the members this
 * app calls, written from the app's callers. buildDynamicLink puts the parts together locally as
 * a long link: <domain prefix>/?link=<encoded deep link>&apn=<package>[&amv=<minimum version>].
 */
package com.google.firebase.dynamiclinks;

import android.net.Uri;
import android.text.TextUtils;

public class DynamicLink {

    /** Query parameter that carries the deep link. */
    static final String LINK_PARAM = "link";
    private static final String PACKAGE_PARAM = "apn";
    private static final String MIN_VERSION_PARAM = "amv";

    private final Uri uri;

    private DynamicLink(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public static class Builder {

        private Uri link;
        private String domainUriPrefix;
        private AndroidParameters androidParameters;

        Builder() {
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            this.androidParameters = androidParameters;
            return this;
        }

        /**
         * Needs the domain prefix (IllegalStateException without it). A missing link or Android
         * parameters just leave their query parameters out.
         */
        public DynamicLink buildDynamicLink() {
            if (TextUtils.isEmpty(domainUriPrefix)) {
                throw new IllegalStateException("domain URI prefix is not set");
            }
            Uri.Builder builder = Uri.parse(domainUriPrefix).buildUpon();
            if (TextUtils.isEmpty(Uri.parse(domainUriPrefix).getPath())) {
                builder.path("/");
            }
            if (link != null) {
                builder.appendQueryParameter(LINK_PARAM, link.toString());
            }
            if (androidParameters != null) {
                builder.appendQueryParameter(PACKAGE_PARAM, androidParameters.packageName);
                if (androidParameters.minimumVersion != null) {
                    builder.appendQueryParameter(MIN_VERSION_PARAM,
                        String.valueOf(androidParameters.minimumVersion));
                }
            }
            return new DynamicLink(builder.build());
        }
    }

    public static class AndroidParameters {

        final String packageName;
        final Integer minimumVersion;

        private AndroidParameters(Builder builder) {
            this.packageName = builder.packageName;
            this.minimumVersion = builder.minimumVersion;
        }

        public static class Builder {

            private final String packageName;
            private Integer minimumVersion;

            /** packageName: the app that is to open the link. */
            public Builder(String packageName) {
                this.packageName = packageName;
            }

            public Builder setMinimumVersion(int versionCode) {
                this.minimumVersion = versionCode;
                return this;
            }

            public AndroidParameters build() {
                return new AndroidParameters(this);
            }
        }
    }
}
