/*
 * Strips the silent and no-animation switches out of a raw argument array, recording them as two
 * booleans and keeping every other argument in its original order; join then rebuilds a text tail
 * from the remaining arguments.
 */
package mideza.mideZa.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class ArgUtil {

    private ArgUtil() {
    }

    public static final class Parsed {
        public final boolean silent;
        public final boolean noAnim;
        public final String[] args;

        public Parsed(boolean silent, boolean noAnim, String[] args) {
            this.silent = silent;
            this.noAnim = noAnim;
            this.args = args;
        }
    }
    /**
     * Flags match case-insensitively in three spellings each and are removed wherever they appear,
     * so ["Steve", "-S", "1d"] gives silent=true and args ["Steve", "1d"]. A null or empty array
     * gives both flags false and an empty args array.
     */
    public static Parsed parseFlags(String[] raw) {
        if (raw == null || raw.length == 0) {
            return new Parsed(false, false, new String[0]);
        }

        List<String> out = new ArrayList<>();
        boolean silent = false;
        boolean noAnim = false;

        for (String a : raw) {
            String low = a.toLowerCase(Locale.ROOT);
            if (low.equals("-s") || low.equals("-silent") || low.equals("--silent")) {
                silent = true;
                continue;
            }
            if (low.equals("-a") || low.equals("-noanim") || low.equals("--noanim")) {
                noAnim = true;
                continue;
            }
            out.add(a);
        }
        return new Parsed(silent, noAnim, out.toArray(new String[0]));
    }

    public static String join(String[] args, int fromIndex) {
        // A start index at or past the end gives "". For example, join(["a","b","c"], 1) gives "b
        // c" and join(["a","b"], 2) gives "".
        if (args.length <= fromIndex) return "";
        return String.join(" ", Arrays.copyOfRange(args, fromIndex, args.length));
    }
}
