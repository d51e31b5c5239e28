/*
 * Looks up game words by id in the selected language's row; the ids are the same across languages,
 * and ids without a word hold null. The language index is static, so a change applies to every
 * later label.
 */
package peltatec.colevit;

/** The words of the game by number, in each language */
class Messages {

    private static final String[][] words = {
        { // 0
            null, "English", null, null, "records", "score", null, null, "resume", null,
            "game over", "new game", "more games", "level", null, null, "sound", "tiles", "theme", "more",
            null, null, null, "website", null, null, "push", "rise", "mix", "fall",
            "left", "right", "turn", "down", "back", "flip", "drop", "lower", "menu", "hold",
            "best level"
        },
        { // 1
            null, "Deutsch", null, null, "Rekorde", "Punkte", null, null, "weiter", null,
            "Spielende", "neues Spiel", "mehr Spiele", "Stufe", null, null, "Ton", "Steine", "Farbe", "mehr",
            null, null, null, "Webseite", null, null, "Schub", "Anstieg", "gemischt", "Fall",
            "links", "rechts", "drehen", "runter", "zurück", "spiegeln", "fallen", "senken", "Menü", "halten",
            "beste Stufe"
        }
    };
    private static int language = 0;

    static int language() {
        return language;
    }

    /**
     * @return true when the language changed
     */
    static boolean changeLanguage(int step) {
        final int old = language;
        // Clamped, not wrapped: in the last language a step of +1 leaves it there, and the method
        // returns false.
        language = MathUtil.clamp(0, language + step, words.length - 1);
        return language != old;
    }

    static String get(int id) {
        // Returns null for an id whose entry is null.
        return words[language][id];
    }
}
