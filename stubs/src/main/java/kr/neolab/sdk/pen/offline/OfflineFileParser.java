/*
 * Stand-in for the Neo pen SDK (kr.neolab.sdk), which no registry here serves and which drives a
 * device: reads an offline note file that the stand-in PenCtrl wrote (message 53). The file is text,
 * one line per stroke ("stroke <pageId>") followed by one line per dot
 * ("dot <x> <y> <pressure> <timestamp>").
 */
package kr.neolab.sdk.pen.offline;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import kr.neolab.sdk.ink.structure.Dot;
import kr.neolab.sdk.ink.structure.Stroke;

public class OfflineFileParser {

    private final File file;

    public OfflineFileParser(File file) {
        this.file = file;
    }

    public Stroke[] parse() throws IOException {
        List<Stroke> strokes = new ArrayList<>();
        Stroke stroke = null;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.trim().split(" ");
                try {
                    if (parts[0].equals("stroke") && parts.length == 2) {
                        stroke = new Stroke(Integer.parseInt(parts[1]));
                        strokes.add(stroke);
                    } else if (parts[0].equals("dot") && parts.length == 5 && stroke != null) {
                        stroke.getDots().add(new Dot(Double.parseDouble(parts[1]), Double.parseDouble(parts[2]),
                                Double.parseDouble(parts[3]), Long.parseLong(parts[4])));
                    } else if (!line.trim().isEmpty()) {
                        throw new IOException("bad line in " + file + ": " + line);
                    }
                } catch (NumberFormatException e) {
                    throw new IOException("bad number in " + file + ": " + line);
                }
            }
        }
        return strokes.toArray(new Stroke[0]);
    }
}
