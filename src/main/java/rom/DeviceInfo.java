/*
 * Holds the detected manufacturer, brand and ROM data, and isBrand matches the brand against any
 * of the given names, ignoring case.
 */
package rom;

/**
 * The device's vendor ROM, as DeviceHelper.getDeviceInfo detects it.
 */
public final class DeviceInfo {
    public String manufacturer;
    public String brand;
    public int romType;
    public String romVersion;
    public String romVersionNumber;

    public boolean isBrand(String... names) {
        for (String name : names) {
            // equalsIgnoreCase is called on the name, so a null brand does not throw and simply
            // matches nothing.
            if (name.equalsIgnoreCase(brand)) {
                return true;
            }
        }
        return false;
    }
}
