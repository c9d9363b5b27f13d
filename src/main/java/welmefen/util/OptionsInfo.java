/*
 * Holds options in a Properties table that is read from and written to one file in properties
 * format as UTF-8. readOptions replaces everything held, and writeOptions saves all of it,
 * creating parent folders first.
 */
package welmefen.util;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Options kept as name=value lines in a file.
 */
public class OptionsInfo {
    private File file;
    private Properties options = new Properties();

    public OptionsInfo(String file) {
        setFile(file);
    }

    public void setFile(String file) {
        this.file = new File(file);
    }

    /**
     * A missing or unreadable file leaves no options.
     */
    public void readOptions() {
        // Clears first, so options no longer in the file do not linger.
        options.clear();
        try (FileReader in = new FileReader(file, StandardCharsets.UTF_8)) {
            options.load(in);
        } catch (IOException e) {
        }
    }

    public void writeOptions() {
        // A bare file name has no parent folder to create.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (FileWriter out = new FileWriter(file, StandardCharsets.UTF_8)) {
            options.store(out, null);
        } catch (IOException e) {
            // A failed write is only printed; the options stay in memory.
            System.out.println(e);
        }
    }

    public String getOption(String name) {
        // Null for an option never set or read.
        return options.getProperty(name);
    }

    public void setOption(String name, String value) {
        options.setProperty(name, value);
    }
}
