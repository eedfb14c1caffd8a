// Stand-in for Paper's org.bukkit.configuration.file.YamlConfigurationOptions: header and copied defaults.
package org.bukkit.configuration.file;

public final class YamlConfigurationOptions {
    String header;
    boolean copyDefaults;

    public YamlConfigurationOptions header(String header) {
        this.header = header;
        return this;
    }

    public YamlConfigurationOptions copyDefaults(boolean copyDefaults) {
        this.copyDefaults = copyDefaults;
        return this;
    }
}
