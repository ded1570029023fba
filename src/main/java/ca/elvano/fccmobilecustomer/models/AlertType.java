/*
 * Maps each alert severity to Android color resources for background, sidebar and text, plus an
 * icon drawable. getFromValue turns a numeric severity code into a constant.
 */
package ca.elvano.fccmobilecustomer.models;

import ca.elvano.fccmobilecustomer.R;

public enum AlertType {
    INFO(R.color.messagingInformationLightBG, R.color.messagingInformationBG, R.color.messagingInformationFont, R.drawable.ic_info_outline),
    /**
     * SUCCESS and DANGER pass 0 for the icon, so getIcon returns 0 for them instead of a drawable
     * id.
     */
    SUCCESS(R.color.messagingSuccessLightBG, R.color.messagingSuccessBG, R.color.messagingSuccessFont, 0),
    WARNING(R.color.messagingWarningLightBG, R.color.messagingWarningBG, R.color.messagingWarningFont, R.drawable.ic_warning_30),
    DANGER(R.color.messagingErrorLightBG, R.color.messagingErrorBG, R.color.messagingErrorFont, 0);

    private final int backgroundColor;
    private final int sidebarColor;
    private final int fontColor;
    private final int icon;

    AlertType(int backgroundColor, int sidebarColor, int fontColor, int icon) {
        this.backgroundColor = backgroundColor;
        this.sidebarColor = sidebarColor;
        this.fontColor = fontColor;
        this.icon = icon;
    }

    /**
     * The code 1 gives SUCCESS, 2 gives WARNING and 3 gives DANGER. Zero and every other value,
     * negatives included, give INFO.
     */
    public static AlertType getFromValue(int value) {
        switch (value) {
            case 1:
                return AlertType.SUCCESS;
            case 2:
                return AlertType.WARNING;
            case 3:
                return AlertType.DANGER;
            default:
                return AlertType.INFO;
        }
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getSidebarColor() {
        return sidebarColor;
    }

    public int getFontColor() {
        return fontColor;
    }

    public int getIcon() {
        return icon;
    }
}
