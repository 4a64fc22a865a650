package com.cysaro.dronalite.vo;

//The app's look: header colour (hex without '#'), header style and top bar icon url
public class AppVO {

    private String headerColor = "";
    private String headerStyle = "";
    private String topBarIcon = "";

    public String getHeaderColor() {
        return headerColor;
    }

    public void setHeaderColor(String headerColor) {
        this.headerColor = headerColor;
    }

    public String getHeaderStyle() {
        return headerStyle;
    }

    public void setHeaderStyle(String headerStyle) {
        this.headerStyle = headerStyle;
    }

    public String getTopBarIcon() {
        return topBarIcon;
    }

    public void setTopBarIcon(String topBarIcon) {
        this.topBarIcon = topBarIcon;
    }
}
