package textutil;

/**
 * Checks a Vimeo video identifier, which is numeric.
 */
public class IdentifierValidator {

    public static boolean isValid(String identifier) {
        if (identifier == null || identifier.isEmpty()) {
            return false;
        }
        for (int i = 0; i < identifier.length(); i++) {
            if (!Character.isDigit(identifier.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
