package peltatec.colevit;

import android.os.Environment;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/** The settings, each mode's board and records: all that is saved */
class AppState implements Serializable {

    private static final int version = 1;
    private static final int endMark = 0x5AFE;
    int level = 0; // the mode
    int themeIndex = 0;
    int showGrid = 0, boldFont = 0;
    int zoomIndex = 0;
    int soundOn = 1;
    float volume = 0.5f;
    int language = 0;
    BoardState[] levelBoards;
    Records[] levelScores;

    AppState(int levelCount) {
        levelBoards = new BoardState[levelCount];
        levelScores = new Records[levelCount];
        for (int i = 0; i < levelCount; i++) {
            levelBoards[i] = new BoardState(10, 20);
            levelScores[i] = new Records();
        }
    }

    int soundLevel() {
        return (soundOn == 0 ? 0 : MathUtil.round(volume * 10));
    }

    private static File external(String folder, String name) {
        return new File(new File(Environment.getExternalStorageDirectory(), folder), name);
    }

    boolean save(String name) {
        return write(GameBoard.context.getFileStreamPath(name));
    }

    boolean saveTo(String folder, String name) {
        final File file = external(folder, name);
        file.getParentFile().mkdirs();
        return write(file);
    }

    boolean load(String name) {
        return read(GameBoard.context.getFileStreamPath(name));
    }

    boolean loadFrom(String folder, String name) {
        return read(external(folder, name));
    }

    static long fileTime(String name) {
        return GameBoard.context.getFileStreamPath(name).lastModified();
    }

    static long fileTime(String folder, String name) {
        return external(folder, name).lastModified();
    }

    private boolean write(File file) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeInt(version);
            out.writeObject(this);
            out.writeInt(endMark);
            return true;
        }
        catch (Exception e) {
            MathUtil.log("Cannot write " + file + ": " + e);
            return false;
        }
    }

    /**
     * @return false, changing nothing, when the file is missing, short or damaged
     */
    private boolean read(File file) {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            if (in.readInt() != version) {
                return false;
            }
            final AppState s = (AppState) in.readObject();
            if (in.readInt() != endMark || s.levelBoards.length != levelBoards.length) {
                return false;
            }
            level = s.level;
            themeIndex = s.themeIndex;
            showGrid = s.showGrid;
            boldFont = s.boldFont;
            zoomIndex = s.zoomIndex;
            soundOn = s.soundOn;
            volume = s.volume;
            language = s.language;
            levelBoards = s.levelBoards;
            levelScores = s.levelScores;
            return true;
        }
        catch (Exception e) {
            MathUtil.log("Cannot read " + file + ": " + e);
            return false;
        }
    }
}
