/*
 * Converts SVG drawings into the game's line-based .crv text. convert walks the source folder,
 * handles only the one subfolder it names, clears or creates the matching output folder and hands
 * each SVG file to convertAFile, which turns every top-level path into one line of stroke width,
 * commands and rounded coordinates. removeUnfillable then renders that text with a loader picked
 * by file-name prefix, repeatedly finds 2x2 spots that are clear in the array from loader.blur but
 * almost surrounded by marked pixels, paints them and appends them as an extra F line. Counters
 * are reset per convert call and summarised on standard error.
 */
package com.galleto.colorju_symmetric.converter;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.InputMismatchException;
import java.util.LinkedList;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Converter {
    private final String sourceFolder = "F:/droid_projects/ColoringApp/colorju_symmetric/coloring_images/";
    private final String destinationFolder = "F:/droid_projects/ColoringApp/colorju_symmetric/ColorjuSymmetric/android/assets/coloring_images/";
    /**
     * Counted in convertAFile; completedFiles counts only outputs with a non-zero length.
     */
    private int totalFiles = 0, completedFiles = 0;
    private final Loader loader = new Loader();
    private final LoaderMandala loaderMandala = new LoaderMandala();
    private final LoaderSymmetric loaderSymmetric = new LoaderSymmetric();
    private final LoaderSymmetricHalf loaderSymmetricHalf = new LoaderSymmetricHalf();
    private final LoaderSymmetricHalfHalf loaderSymmetricHalfHalf = new LoaderSymmetricHalfHalf();
    /**
     * Sum of output sizes in kilobytes; printed divided by 1024 as megabytes.
     */
    private float totalSize = 0;

    public void convert(ConverterScreen screen) {
        totalFiles = 0;
        completedFiles = 0;
        totalSize = 0;

        Objects.requireNonNull(screen);

        try {
            FileHandle masterFolder = Gdx.files.absolute(sourceFolder);
            FileHandle[] subFolders = masterFolder.list();
            for (FileHandle folder : subFolders) {
                String folderName = folder.name();
                // Only the folder with this exact name is converted; other folders and loose files
                // are skipped.
                if (folder.isDirectory() && "30_symmetric30.30".equals(folderName)) {
                    FileHandle masterOutFolder = Gdx.files.absolute(destinationFolder + folderName);
                    if (masterOutFolder.exists()) {
                        // Emptying keeps the folder but removes earlier output, so files from
                        // removed SVGs do not linger.
                        masterOutFolder.emptyDirectory();
                    } else masterOutFolder.mkdirs();

                    FileHandle[] subFiles = folder.list();
                    for (FileHandle file : subFiles) {
                        if (file.extension().equals("svg")) {
                            System.err.println("converting : +" + folderName + "/" + file.nameWithoutExtension() + "." + file.extension());
                            convertAFile(folderName, file);
                        }
                    }
                }
            }
            System.err.println("------------------");
            System.err.println("Total files = " + totalFiles);
            System.err.println("Completed files = " + completedFiles);
            System.err.println("file size = " + totalSize / 1024 + "mb");
            System.err.println("Empty files = " + (totalFiles - completedFiles));
            System.err.println("done...");

        } catch (IOException e) {
            // Any I/O failure prints its trace and ends the process with status 0.
            e.printStackTrace();
            System.exit(0);
        }
    }

    private void convertAFile(String folderName, FileHandle file) throws IOException {
        // extract paths
        XmlReader xmlReader = new XmlReader();
        XmlReader.Element root = xmlReader.parse(file);
        Array<XmlReader.Element> paths = root.getChildrenByName("path");
        Array<XmlReader.Element> allPaths = root.getChildrenByNameRecursively("path");
        // Paths nested below the root, such as inside a group, would be missed by paths, so any
        // mismatch aborts with the file name.
        if (paths.size != allPaths.size)
            throw new InputMismatchException(file.name());

        String output = "";
        for (XmlReader.Element path : paths) {
            String style = path.getAttribute("style", "");
            String data = path.getAttribute("d");
            float width = getWidth(style);
            // Tokens are single command letters or signed decimal numbers with an optional
            // exponent; commas and spaces fall between matches and are dropped.
            Pattern regex = Pattern.compile("([MmLlHhVvAaQqTtCcSsZz])|([-+]?((\\d*\\.\\d+)|(\\d+))([eE][-+]?\\d+)?)");
            Matcher matcher = regex.matcher(data);

            // Each path becomes one line starting with its stroke width, e.g. 2.5: for
            // stroke-width:2.5px.
            output += width + ":";
            LinkedList<String> pathData = new LinkedList<>();
            while (matcher.find()) {
                pathData.addLast(matcher.group());
            }

            char mode = 'Z';
            // ox and oy hold the start of the current subpath, which Z returns to.
            float x = 0, y = 0, ox = 0, oy = 0;
            int rx = 0, ry = 0; // rounded value of x and y
            while (pathData.size() != 0) {
                String next = pathData.removeFirst();
                char newCommand = next.charAt(0);
                // A letter switches mode and is copied to the output; a number means the previous
                // command repeats with more arguments, so it is pushed back for the switch below
                // to read.
                if (newCommand >= 'A' && newCommand <= 'Z' || newCommand >= 'a' && newCommand <= 'z') {
                    output += newCommand + " "; // case for new command
                    mode = newCommand;
                } else {
                    pathData.addFirst(next); // case for repeat command
                }
                switch (mode) {
                    case 'Z':
                    case 'z':
                        // Z reads no numbers; it only moves the pen back to the subpath start.
                        x = ox;
                        y = oy;
                        rx = MathUtils.round(x);
                        ry = MathUtils.round(y);
                        break;
                    case 'M':
                        ox = x = nextFloat(pathData); // uppercase
                        oy = y = nextFloat(pathData);
                        output += MathUtils.round(x) + "," + MathUtils.round(y) + " ";
                        // As in SVG, extra coordinate pairs after a moveto are linetos, so later
                        // numbers in this run are read as L (or l below).
                        mode = 'L';
                        rx = MathUtils.round(x);
                        ry = MathUtils.round(y);
                        break;
                    case 'm':
                        ox = (x += nextFloat(pathData)); // lowercase
                        oy = (y += nextFloat(pathData));
                        // Relative output is the difference from the last rounded point, not the
                        // raw offset, so rounding errors do not add up: offsets of 0.4 three times
                        // give x 0.4, 0.8, 1.2 and write 0, 1, 0, whose running sum 1 matches
                        // round(1.2).
                        output += MathUtils.round(x - rx) + "," + MathUtils.round(y - ry) + " ";
                        mode = 'l';
                        rx = MathUtils.round(x);
                        ry = MathUtils.round(y);
                        break;
                    case 'L':
                        x = nextFloat(pathData);
                        y = nextFloat(pathData);
                        output += MathUtils.round(x) + "," + MathUtils.round(y) + " ";
                        rx = MathUtils.round(x);
                        ry = MathUtils.round(y);
                        break;
                    case 'l':
                        x += nextFloat(pathData);
                        y += nextFloat(pathData);
                        output += MathUtils.round(x - rx) + "," + MathUtils.round(y - ry) + " ";
                        rx = MathUtils.round(x);
                        ry = MathUtils.round(y);
                        break;
                    case 'H':
                        x = nextFloat(pathData);
                        output += MathUtils.round(x) + " ";
                        rx = MathUtils.round(x);
                        break;
                    case 'h':
                        x += nextFloat(pathData);
                        output += MathUtils.round(x - rx) + " ";
                        rx = MathUtils.round(x);
                        break;
                    case 'V':
                        y = nextFloat(pathData);
                        output += MathUtils.round(y) + " ";
                        ry = MathUtils.round(y);
                        break;
                    case 'v':
                        y += nextFloat(pathData);
                        output += MathUtils.round(y - ry) + " ";
                        ry = MathUtils.round(y);
                        break;
                    case 'C':
                        // Java evaluates the concatenation left to right, so the two control
                        // points are written in source order; only the end point updates x, y and
                        // the rounded position.
                        output += MathUtils.round(nextFloat(pathData)) + "," + MathUtils.round(nextFloat(pathData)) + " ";
                        output += MathUtils.round(nextFloat(pathData)) + "," + MathUtils.round(nextFloat(pathData)) + " ";
                        x = nextFloat(pathData);
                        y = nextFloat(pathData);
                        output += MathUtils.round(x) + "," + MathUtils.round(y) + " ";
                        rx = MathUtils.round(x);
                        ry = MathUtils.round(y);
                        break;
                    case 'c':
                        // Relative control points are rounded as given, while the end point uses
                        // the rounded-position difference like l.
                        output += MathUtils.round(nextFloat(pathData)) + "," + MathUtils.round(nextFloat(pathData)) + " ";
                        output += MathUtils.round(nextFloat(pathData)) + "," + MathUtils.round(nextFloat(pathData)) + " ";
                        x += nextFloat(pathData);
                        y += nextFloat(pathData);
                        output += MathUtils.round(x - rx) + "," + MathUtils.round(y - ry) + " ";
                        rx = MathUtils.round(x);
                        ry = MathUtils.round(y);
                        break;
                    case 'S':
                        // Smooth curves, quadratics, arcs and F throw here, which ends the whole
                        // convert run, since convert catches only IOException.
                        throwUnsupportedCommand(mode);
                        break;
                    case 's':
                        throwUnsupportedCommand(mode);
                        break;
                    case 'Q':
                        throwUnsupportedCommand(mode);
                        break;
                    case 'q':
                        throwUnsupportedCommand(mode);
                        break;
                    case 'T':
                        throwUnsupportedCommand(mode);
                        break;
                    case 't':
                        throwUnsupportedCommand(mode);
                        break;
                    case 'A':
                        throwUnsupportedCommand(mode);
                        break;
                    case 'a':
                        throwUnsupportedCommand(mode);
                        break;
                    case 'F':
                        throwUnsupportedCommand(mode);
                        break;
                    default:
                        throw new RuntimeException("Invalid path element");
                }
            }
            // Trailing space is trimmed and each path ends with a newline; the final newline is
            // trimmed below.
            output = output.trim() + "\n";
        }
        output = output.trim();
        output = removeUnfillable(output, file.nameWithoutExtension());

        FileHandle outFile = Gdx.files.absolute(destinationFolder + folderName + "/" + file.nameWithoutExtension() + ".crv");
        outFile.writeString(output, false);
        // Size in kilobytes, e.g. 2048 bytes gives 2.0.
        float size = outFile.length() / 1024f;
        totalSize += (size);
        System.err.println("size = " + size + " kb");

        // An empty output file counts toward totalFiles only, which is what the Empty files line
        // reports.
        if (size > 0) completedFiles++;
        totalFiles++;
    }

    private String removeUnfillable(String imageString, String name) {
        Pixmap pixmap;
        // Longer prefixes are tested first, since a symmetricHH name also starts with symmetricH
        // and symmetric.
        if (name.startsWith("mandala")) pixmap = loaderMandala.load(null, imageString, 1024, 1024);
        else if (name.startsWith("symmetricHH")) pixmap = loaderSymmetricHalfHalf.load(null, imageString, 1024, 1024);
        else if (name.startsWith("symmetricH")) pixmap = loaderSymmetricHalf.load(null, imageString, 1024, 1024);
        else if (name.startsWith("symmetric")) pixmap = loaderSymmetric.load(null, imageString, 1024, 1024);
        else pixmap = loader.load(null, imageString, 1024, 1024);

        // Only the width is read and used for both axes; every loader here is asked for 1024 by
        // 1024.
        int width = pixmap.getWidth();
        int lineColor = Color.rgba8888(Loader.lineColor);
        ByteBuffer pixels = pixmap.getPixels();

        String unfilledData = "";
        // Each pass takes a fresh array from loader.blur on the pixmap as painted by the previous
        // pass, and the loop ends on the first pass that finds no new point.
        do {
            String newUnfilledPoints = "";
            boolean unfilled[] = loader.blur(pixmap, -1);
            for (int y = 1; y < width; y++) {
                for (int x = 1; x < width; x++) {
                    int thisPos = (width * y) + x;
                    // Only 2x2 blocks ending at (x, y) with no marked pixel are considered.
                    if (unfilled[thisPos] || unfilled[thisPos - 1]
                            || unfilled[thisPos - width] || unfilled[thisPos - width - 1]
                    ) continue;

                    // weight counts the eight pixels just outside the 2x2 block, two on each side,
                    // that are marked or lie beyond the edge; each edge test comes first, so an
                    // out-of-range neighbour counts as marked without being read.
                    int weight = 0;
                    // check left
                    int pos;
                    pos = thisPos - 2;
                    if (x - 2 < 0 || unfilled[pos]) weight++;
                    if (x - 2 < 0 || unfilled[pos - width]) weight++;
                    // check up
                    pos = thisPos - (width * 2);
                    if (y - 2 < 0 || unfilled[pos]) weight++;
                    if (y - 2 < 0 || unfilled[pos - 1]) weight++;
                    // check right
                    pos = thisPos + 1;
                    if (x + 1 >= width || unfilled[pos]) weight++;
                    if (x + 1 >= width || unfilled[pos - width]) weight++;
                    // check down
                    pos = thisPos + width;
                    if (y + 1 >= width || unfilled[pos]) weight++;
                    if (y + 1 >= width || unfilled[pos - 1]) weight++;

                    // Seven or more of eight means the block is closed in on nearly every side,
                    // e.g. a clear block with one clear neighbour still qualifies.
                    if (weight >= 7) {
                        // The point is recorded with y flipped, and the pixmap pixel in that
                        // flipped row is painted with the line colour before the next blur pass.
                        int flippedY = width - 1 - y;
                        newUnfilledPoints += x + "," + flippedY + " ";
                        pos = (width * flippedY) + x;
                        pixels.putInt(pos * 4, lineColor);
                    }

                }
            }
            if (newUnfilledPoints.equals("")) break;
            else unfilledData += newUnfilledPoints;
        } while (true);

        // Found points are appended as one extra line in the same width:command form, with width
        // 1.0 and command F; with none found the text is returned unchanged.
        imageString = unfilledData.equals("") ? imageString : imageString + "\n1.0:F " + unfilledData.trim();
        pixmap.dispose();
        return imageString;
    }

    private void throwUnsupportedCommand(char mode) {
        throw new UnsupportedOperationException(mode + " not supported in loader");
    }

    private float nextFloat(LinkedList<String> pathData) {
        return Float.parseFloat(pathData.removeFirst());
    }


    /**
     * Reads stroke-width only when it starts a declaration, e.g. fill:none;stroke-width:2.5px
     * gives 2.5; a missing declaration gives 1.
     */
    private float getWidth(String style) {
        String results[] = style.split(";");
        for (String sub : results) {
            if (sub.indexOf("stroke-width:") == 0)
                return Float.valueOf(sub.replaceFirst("stroke-width:", "").replaceFirst("px", ""));
        }
        return 1f;
    }

}
