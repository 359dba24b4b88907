import com.jetbrains.rd.ide.model.KeyTable;
import com.jetbrains.rd.ide.model.KeyedValue;

public class Example {
    public static void main(final String[] args) {
        synchronized (KeyTable.getLock()) {
            final KeyedValue value = KeyTable.intern(Long.parseLong(args[0]), Long.parseLong(args[1]), Example.class);
            for (int i = 2; i < args.length; i++) {
                final long key = Long.parseLong(args[i]);
                System.out.println(key + " " + value.mix(key));
            }
        }
    }
}
