import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Build step: makes aapt give every resource the id that the committed R.java holds.
 *
 * <pre>
 * java build/PublicXml.java ids R.java out/values/ids.xml
 *     every R.id name as an id item, so each one exists
 * java build/PublicXml.java public R.java dump.txt out/values/public.xml
 *     a public entry for each resource of a first aapt pass ("aapt dump resources"): R.java's id where
 *     R.java names it (styles: '.' in the resource name is '_' in R.java), else a fresh id past R.java's
 *     highest of that type (and a fresh type id for a type R.java lacks)
 * </pre>
 */
public class PublicXml {

    private static final Pattern R_CLASS = Pattern.compile("public static final class (\\w+) \\{");
    private static final Pattern R_FIELD = Pattern.compile("public static final int (\\w+)=0x([0-9a-fA-F]+);");
    private static final Pattern DUMP = Pattern.compile("spec resource 0x[0-9a-f]+ [\\w.]+:(\\w+)/([\\w.]+):");

    public static void main(String[] args) throws IOException {
        Map<String, Map<String, Integer>> r = readR(Path.of(args[1]));
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        if (args[0].equals("ids")) {
            for (String name : r.get("id").keySet()) {
                out.append("    <item type=\"id\" name=\"").append(name).append("\"/>\n");
            }
            write(Path.of(args[2]), out);
            return;
        }
        Map<String, Integer> typeIds = new LinkedHashMap<>();
        Map<String, Integer> next = new LinkedHashMap<>();
        int nextType = 0;
        for (Map.Entry<String, Map<String, Integer>> type : r.entrySet()) {
            int max = -1;
            for (int id : type.getValue().values()) {
                typeIds.put(type.getKey(), (id >> 16) & 0xff);
                max = Math.max(max, id & 0xffff);
            }
            next.put(type.getKey(), max + 1);
            nextType = Math.max(nextType, typeIds.getOrDefault(type.getKey(), 0) + 1);
        }
        Matcher m = DUMP.matcher(Files.readString(Path.of(args[2]), StandardCharsets.UTF_8));
        Map<String, Map<String, Integer>> seen = new TreeMap<>();
        while (m.find()) {
            String type = m.group(1);
            String name = m.group(2);
            Integer id = r.getOrDefault(type, Map.of()).get(name.replace('.', '_'));
            if (id == null) {
                if (!typeIds.containsKey(type)) {
                    typeIds.put(type, nextType++);
                    next.put(type, 0);
                }
                id = 0x7f000000 | typeIds.get(type) << 16 | next.merge(type, 1, Integer::sum) - 1;
            }
            seen.computeIfAbsent(type, k -> new TreeMap<>()).put(name, id);
        }
        for (Map.Entry<String, Map<String, Integer>> type : seen.entrySet()) {
            for (Map.Entry<String, Integer> e : type.getValue().entrySet()) {
                out.append(String.format("    <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n",
                        type.getKey(), e.getKey(), e.getValue()));
            }
        }
        write(Path.of(args[3]), out);
    }

    private static Map<String, Map<String, Integer>> readR(Path file) throws IOException {
        Map<String, Map<String, Integer>> r = new LinkedHashMap<>();
        Map<String, Integer> current = null;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            Matcher c = R_CLASS.matcher(line);
            Matcher f = R_FIELD.matcher(line);
            if (c.find()) {
                current = r.computeIfAbsent(c.group(1), k -> new TreeMap<>());
            } else if (f.find() && current != null) {
                current.put(f.group(1), (int) Long.parseLong(f.group(2), 16));
            }
        }
        r.remove("styleable");
        return r;
    }

    private static void write(Path file, StringBuilder out) throws IOException {
        Files.createDirectories(file.getParent());
        Files.writeString(file, out.append("</resources>\n"), StandardCharsets.UTF_8);
    }
}
