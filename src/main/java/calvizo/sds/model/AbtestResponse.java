/*
 * Gson model for a JSON response listing A/B tests: the outer object wraps a Results block holding
 * status, message, API version, paging counts and the Abtest entries. SerializedName maps the
 * JSON's snake_case keys onto the fields.
 */
package calvizo.sds.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AbtestResponse {

    /**
     * Bound to the JSON key "results" by field name, as it has no SerializedName.
     */
    public Results results;

    public static class Results {

        @SerializedName("status")
        public Status status;

        @SerializedName("message")
        public String message;

        @SerializedName("api_version")
        public String apiVersion;

        @SerializedName("abtests")
        public List<Abtest> abtests;

        @SerializedName("write_flg")
        public WriteFlag writeFlg;

        /**
         * The paging values stay strings exactly as received, so they need parsing before any
         * arithmetic.
         */
        @SerializedName("results_start")
        public String resultsStart;

        @SerializedName("results_returned")
        public String resultsReturned;

        @SerializedName("results_available")
        public String resultsAvailable;
    }

    public static class Abtest {

        /**
         * Gson creates instances through this no-arg constructor, then sets the fields.
         */
        public Abtest() {
            // DO NOTHING
        }

        @SerializedName("test_id")
        public String testId;

        @SerializedName("abtest_version_id")
        public String abtestVersionId;

        @SerializedName("testcase_name")
        public String testcaseName;

        @Override
        public String toString() {
            return " testId = "
                + testId
                + " abtestVersionId = "
                + abtestVersionId
                + " testcaseName = "
                + testcaseName;
        }
    }

    /**
     * Matched by constant name, so only "OK" or "ERROR" bind; Gson leaves any other value null.
     */
    @SuppressWarnings("unused") public enum Status {
        OK,
        ERROR
    }

    @SuppressWarnings("unused") public enum WriteFlag {
        /**
         * The JSON sends "0" or "1", which map to OFF and ON.
         */
        @SerializedName("0") OFF,
        @SerializedName("1") ON
    }
}
