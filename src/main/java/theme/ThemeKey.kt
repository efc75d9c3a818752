/*
 * Lists the three theme choices: light, dark and automatic switching.
 */
package theme

/** Keys of the theme choice in the "position_radio_button_theme" and "position_switch_theme" files. */
enum class ThemeKey {
    LIGHT_THEME,
    DARK_THEME,
    AUTO_SWITCH,
}
