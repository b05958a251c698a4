/*
 * Models the outcome of an operation as one of four nested variants: Success with data, Failure
 * with an exception, and the single-instance Cancelled and Loading states. The private constructor
 * keeps subclasses inside this class, so callers can branch with instanceof across these four.
 * Success and Failure compare by their payload, while Cancelled and Loading each have one instance
 * and compare by identity.
 */
package jp.co.solnevan.shiftboard.result;

import java.util.Objects;
import kotlin.NoWhenBranchMatchedException;

/**
 * A generic class that holds a value with its loading status
 */
public abstract class Result<R> {

    public static final class Success<T> extends Result<T> {
        public final T data;

        public Success(T data) {
            this.data = data;
        }

        public String toString() {
            return "Success(data=" + this.data + ")";
        }

        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Success)) {
                return false;
            }

            Success success = (Success) o;

            // Two Successes are equal when their data are equal, and two null data count as equal.
            if (!Objects.equals(this.data, success.data)) {
                return false;
            }
            return true;
        }

        public int hashCode() {
            T t = this.data;
            // Null data hashes to 0, which agrees with equals treating two null data as equal.
            return t == null ? 0 : t.hashCode();
        }
    }

    public static final class Failure extends Result {
        public final Exception exception;

        public Failure(Exception exception) {
            this.exception = exception;
        }

        public String toString() {
            return "Error(exception=" + this.exception + ")";
        }

        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Failure)) {
                return false;
            }

            Failure error = (Failure) o;

            if (!Objects.equals(this.exception, error.exception)) {
                return false;
            }
            return true;
        }

        public int hashCode() {
            return this.exception.hashCode();
        }
    }

    public static final class Cancelled extends Result {
        /**
         * The private constructor makes INSTANCE the only Cancelled, so callers can test for it
         * with == or instanceof.
         */
        public static final Cancelled INSTANCE = new Cancelled();

        private Cancelled() {
            // do nothing
        }
    }

    public static final class Loading extends Result {
        public static final Loading INSTANCE = new Loading();

        private Loading() {
            // do nothing
        }
    }

    private Result() {

    }

    @Override
    public String toString() {
        // Only Cancelled and Loading reach this method, because Success and Failure override
        // toString with their own parenthesised format; the Success and Failure branches here use
        // square brackets instead.
        String result;

        if (this instanceof Success) {
            Success success = (Success) this;
            result = "Success[data=" + success.data + "]";
        } else if (this instanceof Failure) {
            Failure error = (Failure) this;
            result = "Error[exception=" + error.exception + "]";
        } else if (this instanceof Cancelled) {
            result = "Cancelled";
        } else if (Objects.equals(this, Loading.INSTANCE)) {
            result = "Loading";
        } else {
            throw new NoWhenBranchMatchedException();
        }

        return result;
    }
}
