// Makes the bundled question data in src/main/assets from tools/questiondb/questions.txt:
// question_{car,moto,cert}_{zh,ug}.db (tables kemuyi, kemusi, ExamRecord, version), chapter.json and jiakao/*.png.
// Remake from the project root: java tools/questiondb/MakeQuestionDb.java   (needs JDK 11+ and sqlite3 on PATH)
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class MakeQuestionDb {
    /**
     * des reads these characters as US-ASCII and DES takes exactly an 8-byte key, so this string
     * must stay 8 ASCII characters or Cipher.init rejects it.
     */
    static final String DES_KEY = "Otk@lDB8";
    /** cert kemuyi chapter for each K1 chapter (index = K1 chapter) */
    static final int[] CERT_CHAPTER = {0, 1, 3, 3, 4};
    /**
     * Option letters by position. In an M line the right and wrong options together must number at
     * most four: a right option at index 4 would overrun this array, and a fifth option of any
     * kind would give more values than the A–D columns.
     */
    static final String[] LETTERS = {"A", "B", "C", "D"};

    /**
     * Lines are filled once by main before anything else runs, and questions, chapterCode and
     * chapterList all scan them again on every call. Each entry is one line split on '|'.
     */
    static List<String[]> lines = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        Path root = Path.of(args.length > 0 ? args[0] : ".");
        Path assets = root.resolve("src/main/assets");
        // The -1 limit keeps trailing empty fields, so f[f.length - 1] is always the real last
        // field, even when it is empty. Blank lines and '#' lines never reach the list.
        for (String l : Files.readAllLines(root.resolve("tools/questiondb/questions.txt"), StandardCharsets.UTF_8)) {
            if (!l.isBlank() && !l.startsWith("#")) lines.add(l.split("\\|", -1));
        }
        Files.createDirectories(assets.resolve("jiakao"));
        writePictures(assets.resolve("jiakao"));
        Files.writeString(assets.resolve("chapter.json"), chapterJson(), StandardCharsets.UTF_8);
        // Each group's SQL script is built once and piped to sqlite3 twice, so the zh and ug files
        // get the same content. Only the cert group takes its kemuyi rows from Z1, and every group
        // shares the same K4 kemusi rows.
        for (String group : new String[]{"car", "moto", "cert"}) {
            // All statements run inside one transaction. With -bail, any error stops sqlite3 with
            // a nonzero exit before COMMIT.
            String sql = "PRAGMA user_version = 1;\nBEGIN;\n" + schema()
                    + inserts("kemuyi", group.equals("cert") ? "Z1" : "K1")
                    + inserts("kemusi", "K4")
                    + "INSERT INTO version (version, updatetime) VALUES ('1', 0);\nCOMMIT;\n";
            for (String lang : new String[]{"zh", "ug"}) {
                File db = assets.resolve("question_" + group + "_" + lang + ".db").toFile();
                // The old file is removed first because CREATE TABLE on an existing table would
                // fail. Nothing is removed until the whole script has been built, so a chapterCode
                // error leaves this group's files untouched.
                db.delete();
                // Output and errors still reach the console through inheritIO, but stdin is
                // switched to a pipe so the script can be written in.
                Process p = new ProcessBuilder("sqlite3", "-bail", db.getPath()).inheritIO()
                        .redirectInput(ProcessBuilder.Redirect.PIPE).start();
                // Closing the stream ends sqlite3's input so it can exit. Calling waitFor while
                // the pipe was still open would block.
                try (OutputStream out = p.getOutputStream()) {
                    out.write(sql.getBytes(StandardCharsets.UTF_8));
                }
                if (p.waitFor() != 0) throw new IllegalStateException("sqlite3 failed for " + db);
                System.out.println("wrote " + db);
            }
        }
    }

    static String schema() {
        String cols = "(ID INTEGER PRIMARY KEY, Category TEXT NOT NULL DEFAULT '', Question TEXT NOT NULL,"
                + " Result TEXT NOT NULL, A TEXT DEFAULT '', B TEXT DEFAULT '', C TEXT DEFAULT '', D TEXT DEFAULT '',"
                + " remark TEXT DEFAULT '', pic TEXT DEFAULT '', Version TEXT DEFAULT '0', isfast INTEGER DEFAULT 0,"
                + " isError INTEGER DEFAULT 0, myerror INTEGER DEFAULT 0, isFava INTEGER DEFAULT 0,"
                + " rightnum INTEGER DEFAULT 0, wrongnum INTEGER DEFAULT 0);\n";
        // kemuyi and kemusi share one column list. inserts never fills isError, myerror, isFava,
        // rightnum or wrongnum, so they start at their default of 0.
        return "CREATE TABLE kemuyi " + cols + "CREATE TABLE kemusi " + cols
                + "CREATE TABLE ExamRecord (ID INTEGER PRIMARY KEY AUTOINCREMENT, ExamTime TEXT, SpanTime TEXT,"
                + " KemuHao INTEGER, AllAnswerCount INTEGER, CorrectAnswerCount INTEGER, WrongAnswerCount INTEGER,"
                + " Score INTEGER, QuestionCategorys TEXT, UserAnswers TEXT, Remark TEXT);\n"
                + "CREATE TABLE version (version TEXT, updatetime INTEGER);\n";
    }

    /** One question row: kind 0 single, 1 picture single, 2 multiple, 3 judge. */
    record Row(int chapter, int kind, String question, String result, String[] options, String remark, String pic) {}

    /** Rows of a course ("K1", "K4", or "Z1" = K1 rows moved to cert chapters plus the Z1 rows), chapter by chapter. */
    static List<Row> questions(String course) {
        // A fixed seed plus String.hashCode, which Java specifies exactly, makes every shuffle
        // repeat from run to run while still differing between courses.
        Random random = new Random(20240601L + course.hashCode());
        List<Row> rows = new ArrayList<>();
        for (String[] f : lines) {
            // C lines define chapters, not questions.
            if (f[0].equals("C")) continue;
            int chapter = Integer.parseInt(f[2]);
            // For Z1, each K1 line is moved into a cert chapter, so its chapter must lie in 0..4;
            // for example, K1 chapter 2 becomes cert chapter 3. Z1 lines keep their own chapter,
            // and lines of any other course are skipped.
            if (course.equals("Z1") && f[1].equals("K1")) chapter = CERT_CHAPTER[chapter];
            else if (!f[1].equals(course)) continue;
            // A last field of "-" means no remark.
            String remark = f[f.length - 1].equals("-") ? "" : f[f.length - 1];
            if (f[0].equals("M")) {
                // In an M line, f[4] lists the right options and f[5] the wrong ones, both
                // separated by ';'. For example, right "a;b" and wrong "c;d" shuffled to [c, a, d,
                // b] give Result "BD", with letters in position order.
                List<String> right = Arrays.asList(f[4].split(";"));
                List<String> options = new ArrayList<>(right);
                options.addAll(Arrays.asList(f[5].split(";")));
                Collections.shuffle(options, random);
                StringBuilder result = new StringBuilder();
                for (int i = 0; i < options.size(); i++) if (right.contains(options.get(i))) result.append(LETTERS[i]);
                rows.add(new Row(chapter, 2, f[3], result.toString(), options.toArray(new String[0]), remark, ""));
                continue;
            }
            boolean picture = f[0].equals("P");
            // A P line carries the picture name in f[3], which moves the stem and the options one
            // field to the right.
            int at = picture ? 4 : 3;
            String stem = f[at];
            // The first listed option is the right one, and its place after the shuffle sets the
            // letter; if it lands third, Result is "C".
            List<String> options = new ArrayList<>(Arrays.asList(f[at + 1], f[at + 2], f[at + 3], f[at + 4]));
            Collections.shuffle(options, random);
            String result = LETTERS[options.indexOf(f[at + 1])];
            rows.add(new Row(chapter, picture ? 1 : 0, stem.replace("{}", "（　）"), result,
                    options.toArray(new String[0]), remark, picture ? f[3] : ""));
            if (picture) continue;
            // Each plain single-choice line also yields two judge rows: the stem filled with the
            // right option is answered Y, and the stem filled with the first wrong option is
            // answered N. The two empty entries keep four option values for the A–D columns.
            // Picture lines yield no judge rows.
            String[] judge = {"Y.Y.", "N.N.", "", ""};
            rows.add(new Row(chapter, 3, stem.replace("{}", f[at + 1]), "Y", judge, remark, ""));
            rows.add(new Row(chapter, 3, stem.replace("{}", f[at + 2]), "N", judge, remark, ""));
        }
        // List.sort is stable, so rows of the same chapter and kind keep their file order. That
        // order fixes the IDs that inserts gives out.
        rows.sort(Comparator.comparingInt(Row::chapter).thenComparingInt(Row::kind));
        return rows;
    }

    static String inserts(String table, String course) throws Exception {
        StringBuilder sb = new StringBuilder();
        int id = 0;
        // IDs count from 1 in sorted order. Each call rebuilds the rows, which come out the same
        // every time because of the fixed seed.
        for (Row r : questions(course)) {
            id++;
            // Category, Result and pic go in unencrypted and unescaped inside single quotes. The
            // encrypted fields are Base64 text, which contains no quote characters.
            String code = chapterCode(course, r.chapter());
            sb.append("INSERT INTO ").append(table)
                    .append(" (ID, Category, Question, Result, A, B, C, D, remark, pic, Version, isfast) VALUES (")
                    .append(id).append(", '").append(code).append("', '").append(des(r.question())).append("', '")
                    .append(r.result()).append("'");
            for (String o : r.options()) sb.append(", '").append(des(o)).append("'");
            // Version cycles through id % 6, and isfast is 1 for ids 1, 6, 11 and so on. For
            // example, id 7 gives Version '1' and isfast 0, while id 11 gives '5' and 1.
            sb.append(", '").append(des(r.remark())).append("', '").append(r.pic()).append("', '")
                    .append(id % 6).append("', ").append(id % 5 == 1 ? 1 : 0).append(");\n");
        }
        return sb.toString();
    }

    static String chapterCode(String course, int chapter) {
        // A linear scan over the C lines; f[3] is the chapter's category code. If a question names
        // an undefined chapter, the exception aborts main.
        for (String[] f : lines)
            if (f[0].equals("C") && f[1].equals(course) && Integer.parseInt(f[2]) == chapter) return f[3];
        throw new IllegalArgumentException("no chapter " + course + " " + chapter);
    }

    /** DES/ECB/PKCS5Padding with the 8 ASCII key bytes, UTF-8 plaintext, Base64 without line breaks. */
    static String des(String plain) throws Exception {
        // Each call builds its own Cipher. The same text always encrypts to the same Base64
        // string.
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(DES_KEY.getBytes(StandardCharsets.US_ASCII), "DES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    /** Array indexed by carType 0..11: 0..8 use the car/moto chapters, 9..11 the cert chapters. */
    static String chapterJson() {
        StringBuilder sb = new StringBuilder("[\n");
        // Entries 9, 10 and 11 list the Z1 chapters and all others the K1 chapters; every entry
        // gets the same K4 list. A comma follows every entry except the last, so the array stays
        // valid JSON.
        for (int carType = 0; carType < 12; carType++) {
            sb.append("  {\"kemuyi\": ").append(chapterList(carType >= 9 ? "Z1" : "K1"))
                    .append(",\n   \"kemusi\": ").append(chapterList("K4")).append("}")
                    .append(carType < 11 ? ",\n" : "\n");
        }
        return sb.append("]\n").toString();
    }

    static String chapterList(String course) {
        List<String> items = new ArrayList<>();
        for (String[] f : lines)
            if (f[0].equals("C") && f[1].equals(course))
                items.add("{\"index\": " + f[2] + ", \"name\": \"" + f[4] + "\", \"category\": \"" + f[3] + "\"}");
        // A course with no chapters gives an empty but still valid array.
        return "[\n    " + String.join(",\n    ", items) + "]";
    }

    /** Placeholder pictures: one solid shape each on white. */
    static void writePictures(Path dir) throws Exception {
        // This must be set before the first AWT use so drawing works without a display.
        System.setProperty("java.awt.headless", "true");
        int[] octX = new int[8], octY = new int[8];
        for (int i = 0; i < 8; i++) {
            // The vertices lie on radius 100 around (120, 120), starting at π/8 so the edges run
            // flat top, bottom and sides. For i = 0, cos 22.5° ≈ 0.924 gives x = 212 and sin ≈
            // 0.383 gives y = 158.
            octX[i] = (int) Math.round(120 + 100 * Math.cos(Math.PI / 8 + i * Math.PI / 4));
            octY[i] = (int) Math.round(120 + 100 * Math.sin(Math.PI / 8 + i * Math.PI / 4));
        }
        // Each entry holds a file name, a fill colour and a polygon; a null polygon means a
        // circle.
        Object[][] pictures = {
                {"sign_red_circle.png", new Color(0xD32F2F), null},
                {"sign_yellow_triangle.png", new Color(0xFBC02D), new Polygon(new int[]{120, 20, 220}, new int[]{30, 203, 203}, 3)},
                {"sign_blue_circle.png", new Color(0x1565C0), null},
                {"sign_red_octagon.png", new Color(0xD32F2F), new Polygon(octX, octY, 8)},
                {"sign_red_triangle_down.png", new Color(0xD32F2F), new Polygon(new int[]{20, 220, 120}, new int[]{37, 37, 210}, 3)},
                {"sign_blue_rect.png", new Color(0x1565C0), new Polygon(new int[]{20, 220, 220, 20}, new int[]{60, 60, 180, 180}, 4)},
        };
        for (Object[] p : pictures) {
            // TYPE_INT_RGB has no alpha channel, so the white background is painted explicitly.
            BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, 240, 240);
            g.setColor((Color) p[1]);
            // The circle is inset 20 pixels, leaving a diameter of 200 on the 240 canvas.
            if (p[2] == null) g.fillOval(20, 20, 200, 200);
            else g.fillPolygon((Polygon) p[2]);
            g.dispose();
            ImageIO.write(image, "png", dir.resolve((String) p[0]).toFile());
        }
    }
}
