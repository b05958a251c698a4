package calvizo.sds.model;

import b.b.b.x.c_2;

import java.util.List;

public class AbtestResponse {

    public Results results;

    public static class Results {

        @c_2("status")
        public Status status;

        @c_2("message")
        public String message;

        @c_2("api_version")
        public String apiVersion;

        @c_2("abtests")
        public List<Abtest> abtests;

        @c_2("write_flg")
        public WriteFlag writeFlg;

        /**
         * These paging counts are held as strings, so parse them before comparing or adding.
         */
        @c_2("results_start")
        public String resultsStart;

        @c_2("results_returned")
        public String resultsReturned;

        @c_2("results_available")
        public String resultsAvailable;
    }

    public static class Abtest {

        /**
         * Every field stays null until assigned, so check before use.
         */
        public Abtest() {
            // DO NOTHING
        }

        @c_2("test_id")
        public String testId;

        @c_2("abtest_version_id")
        public String abtestVersionId;

        @c_2("testcase_name")
        public String testcaseName;

        @Override
        public String toString() {
            // Output starts with a space, e.g. " testId = 7 abtestVersionId = 3 testcaseName = B".
            // Null fields print as "null".
            return " testId = "
                + testId
                + " abtestVersionId = "
                + abtestVersionId
                + " testcaseName = "
                + testcaseName;
        }
    }

    @SuppressWarnings("unused") public enum Status {
        OK,
        ERROR
    }

    @SuppressWarnings("unused") public enum WriteFlag {
        @c_2("0") OFF,
        @c_2("1") ON
    }
}
