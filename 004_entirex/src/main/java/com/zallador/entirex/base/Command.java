package com.zallador.entirex.base;

/**
 * One command-line option of a server: the option, its short form, the property it sets and its
 * default value, and the help text.
 */
public class Command {

  private final String option;
  private final String shortOption;
  private final String property;
  private final int type;
  private final int limit;
  private final String defaultValue;
  private final String help;

  /**
   * @param option the option, e.g. "-mappingfolder"
   * @param shortOption the short form, e.g. "-p", or null
   * @param property the name of the property the option sets
   * @param type kind of value: 1 text, 2 number
   * @param limit limit of the value, -1 for none
   * @param defaultValue value if the option is not given
   * @param help help text
   */
  public Command(String option, String shortOption, String property, int type, int limit, String defaultValue,
      String help) {
    this.option = option;
    this.shortOption = shortOption;
    this.property = property;
    this.type = type;
    this.limit = limit;
    this.defaultValue = defaultValue;
    this.help = help;
  }

  public String getOption() {
    return option;
  }

  public String getShortOption() {
    return shortOption;
  }

  public String getProperty() {
    return property;
  }

  public int getType() {
    return type;
  }

  public int getLimit() {
    return limit;
  }

  public String getDefaultValue() {
    return defaultValue;
  }

  public String getHelp() {
    return help;
  }
}
