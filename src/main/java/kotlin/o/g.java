/*
 * Exposes static string helpers of q, p and h under one class: each public method passes its
 * arguments unchanged and in the same order to the same-named static method of one of those
 * classes, then returns that method's result. It keeps no state of its own, and mask and marker
 * are handed on untouched.
 */
package kotlin.o;

import java.io.IOException;
import java.util.List;

/* Static forwarders to the string helpers in p, q and h. */
public final class g extends s {
    /**
     * F, J, K, M, N, l, s and t forward to q; c, d, g and i forward to p; a forwards to h.
     */
    public static List F(CharSequence text, String[] delimiters, boolean ignoreCase, int limit, int mask, Object marker) {
        return q.F(text, delimiters, ignoreCase, limit, mask, marker);
    }

    public static String J(String text, char delimiter, String fallback, int mask, Object marker) {
        return q.J(text, delimiter, fallback, mask, marker);
    }

    public static String K(String text, String delimiter, String fallback, int mask, Object marker) {
        return q.K(text, delimiter, fallback, mask, marker);
    }

    public static String M(String text, char delimiter, String fallback, int mask, Object marker) {
        return q.M(text, delimiter, fallback, mask, marker);
    }

    public static CharSequence N(CharSequence text) {
        return q.N(text);
    }

    public static <T> void a(Appendable appendable, T element, kotlin.j.c.l<? super T, ? extends CharSequence> transform)
            throws IOException {
        // The throws clause lets any IOException from h.a reach the caller unchanged.
        h.a(appendable, element, transform);
    }

    public static boolean c(String text, String other, boolean ignoreCase, int mask, Object marker) {
        return p.c(text, other, ignoreCase, mask, marker);
    }

    public static boolean d(String text, String other, boolean ignoreCase) {
        return p.d(text, other, ignoreCase);
    }

    public static String g(String text, String oldValue, String newValue, boolean ignoreCase, int mask, Object marker) {
        return p.g(text, oldValue, newValue, ignoreCase, mask, marker);
    }

    public static boolean i(String text, String other, boolean ignoreCase, int mask, Object marker) {
        return p.i(text, other, ignoreCase, mask, marker);
    }

    public static boolean l(CharSequence text, CharSequence other, boolean ignoreCase, int mask, Object marker) {
        return q.l(text, other, ignoreCase, mask, marker);
    }

    public static int s(CharSequence text, char ch, int startIndex, boolean ignoreCase, int mask, Object marker) {
        return q.s(text, ch, startIndex, ignoreCase, mask, marker);
    }

    public static int t(CharSequence text, String other, int startIndex, boolean ignoreCase, int mask, Object marker) {
        return q.t(text, other, startIndex, ignoreCase, mask, marker);
    }
}
