/*
 * Holds the content and button settings of a subscription banner. Text parts are stored as
 * LocalizedText, and their getters resolve each one to a single string for the device language. A
 * getter returns null only when the text object is absent. The button style and link are plain
 * strings.
 */
package com.soldador.api.model;

import com.soldador.api.model.global.LocalizedText;

public class SubscriptionBannerInfo {

    private boolean enabled;
    private boolean showButton;
    private LocalizedText heading;
    private LocalizedText htmlMessage;
    private LocalizedText buttonTitle;
    private LocalizedText buttonSubtitle;
    private String buttonStyle;
    private String buttonLink;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isShowButton() {
        return showButton;
    }

    public void setShowButton(boolean showButton) {
        this.showButton = showButton;
    }

    /**
     * Null when no heading object was set; a heading with no usable translation gives an empty
     * string instead.
     */
    public String getHeading() {
        return heading != null ? heading.getLocalized() : null;
    }

    /**
     * The setters take LocalizedText while the getters return String, so a getter's value cannot
     * be passed back into its setter.
     */
    public void setHeading(LocalizedText heading) {
        this.heading = heading;
    }

    public String getHtmlMessage() {
        return htmlMessage != null ? htmlMessage.getLocalized() : null;
    }

    public void setHtmlMessage(LocalizedText htmlMessage) {
        this.htmlMessage = htmlMessage;
    }

    public String getButtonTitle() {
        return buttonTitle != null ? buttonTitle.getLocalized() : null;
    }

    public void setButtonTitle(LocalizedText buttonTitle) {
        this.buttonTitle = buttonTitle;
    }

    public String getButtonSubtitle() {
        return buttonSubtitle != null ? buttonSubtitle.getLocalized() : null;
    }

    public void setButtonSubtitle(LocalizedText buttonSubtitle) {
        this.buttonSubtitle = buttonSubtitle;
    }

    public String getButtonStyle() {
        return buttonStyle;
    }

    public void setButtonStyle(String buttonStyle) {
        this.buttonStyle = buttonStyle;
    }

    public String getButtonLink() {
        return buttonLink;
    }

    public void setButtonLink(String buttonLink) {
        this.buttonLink = buttonLink;
    }
}
