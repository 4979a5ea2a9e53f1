package com.zallador.entirex.aci;

import com.zallador.entirex.base.Command;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Command line of a server: each option (<code>-option value</code>) sets the property its
 * {@link Command} names. Options not given keep the value of the property file, else the
 * command's default.
 */
public class ServerCommandline {

    private final Properties properties;
    private final Map<String, Command> commands = new LinkedHashMap<>();

    /**
     * @param properties receives the values of the options
     */
    public ServerCommandline(Properties properties) {
        this.properties = properties;
    }

    /**
     * Adds an option; an option added before under the same name is replaced.
     */
    public void add(Command command) {
        commands.put(command.getOption(), command);
    }

    /**
     * Adds an option unless one of the same name or property is there.
     */
    void addIfAbsent(Command command) {
        for (Command c : commands.values()) {
            if (c.getOption().equalsIgnoreCase(command.getOption()) || c.getProperty().equals(command.getProperty())) {
                return;
            }
        }
        add(command);
    }

    /**
     * @return the values of the options given
     */
    Properties getProperties() {
        return properties;
    }

    private Command find(String option) {
        for (Command c : commands.values()) {
            if (option.equalsIgnoreCase(c.getOption()) || option.equalsIgnoreCase(c.getShortOption())) {
                return c;
            }
        }
        return null;
    }

    /**
     * Reads the options into the properties.
     *
     * @return false, after printing the usage, for an unknown option, a missing value or a
     *         number option with another value
     */
    boolean parse(String[] args) {
        for (int i = 0; args != null && i < args.length; i++) {
            Command c = find(args[i]);
            if (c == null || i + 1 >= args.length) {
                System.out.println(((c == null) ? "Unknown option " : "Missing value of ") + args[i]);
                System.out.println(getUsage());
                return false;
            }
            String value = args[++i];
            if (c.getType() == 2) {
                try {
                    Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    System.out.println("Option " + c.getOption() + " needs a number: " + value);
                    System.out.println(getUsage());
                    return false;
                }
            }
            properties.setProperty(c.getProperty(), value);
        }
        return true;
    }

    /**
     * Sets the default value of each option whose property the target lacks.
     */
    void setDefaults(Properties target) {
        for (Command c : commands.values()) {
            if (target.getProperty(c.getProperty()) == null && c.getDefaultValue() != null) {
                target.setProperty(c.getProperty(), c.getDefaultValue());
            }
        }
    }

    String getUsage() {
        StringBuilder sb = new StringBuilder("Options:");
        for (Command c : commands.values()) {
            sb.append(System.lineSeparator()).append("  ").append(c.getOption());
            if (c.getShortOption() != null) {
                sb.append(" | ").append(c.getShortOption());
            }
            sb.append(" <value>  ").append(c.getHelp()).append(" (").append(c.getProperty());
            if (c.getDefaultValue() != null) {
                sb.append(", default ").append(c.getDefaultValue());
            }
            sb.append(')');
        }
        return sb.toString();
    }
}
