package phone;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Puts phone numbers in international form (+ and digits): "+.." and "00.." as they are, a local
 * number with its country's dialling code (from the "mobilecode" asset: "CC +NN" a line) and the
 * national leading 0 dropped.
 */
public final class PhoneNumberFormatter {

    private static final PhoneNumberFormatter INSTANCE = new PhoneNumberFormatter();
    private final Map<String, String> dialCodes = new HashMap<>();

    private PhoneNumberFormatter() {
    }

    public static PhoneNumberFormatter getInstance() {
        return INSTANCE;
    }

    /** Reads the countries' dialling codes once. */
    public synchronized void load(Context context) {
        if (!dialCodes.isEmpty()) return;
        try (BufferedReader r = new BufferedReader(new InputStreamReader(context.getAssets().open("mobilecode")))) {
            String line;
            while ((line = r.readLine()) != null) {
                String[] p = line.trim().split(" ");
                if (p.length == 2) dialCodes.put(p[0].toUpperCase(), p[1]);
            }
        } catch (Exception e) {
            // without the table only international numbers can be formatted
        }
    }

    public synchronized String format(String country, String number) throws BindingException {
        if (number == null) throw new BindingException("no number");
        String s = number.trim();
        boolean plus = s.startsWith("+");
        String digits = s.replaceAll("[^0-9]", "");
        if (digits.length() < 5) throw new BindingException("too short: " + number);
        if (plus) return "+" + digits;
        if (digits.startsWith("00")) return "+" + digits.substring(2);
        String code = country == null ? null : dialCodes.get(country.toUpperCase());
        if (code == null) throw new BindingException("unknown country: " + country);
        if (digits.startsWith("0")) digits = digits.substring(1);
        return code + digits;
    }
}
