package checks;

import android.content.Context;

import com.android.deviceidentifier.reader.impl.HonorReader;
import com.android.deviceidentifier.reader.impl.ServiceReader;
import com.android.deviceidentifier.reader.impl.VendorReader;

import identifier.OaidInfo;
import rom.DeviceInfo;
import unity.device.DeviceHelper;

/**
 * Reads the advertising id (OAID) through the id service of the device's vendor. The last result
 * and the reader of the current attempt are kept in static fields.
 */
public class OaidProvider {
    public static OaidInfo result;
    public static OaidProvider reader;

    public final ServiceReader vendor;
    public int code = -1;
    public String message;
    public Throwable error;
    public String oaid;

    public OaidProvider(ServiceReader vendor) {
        this.vendor = vendor;
    }

    /**
     * Picks the vendor's reader from the detected ROM, keeps a fresh one in reader, and answers
     * whether the vendor's id service is installed on this device.
     */
    public static boolean isSupported(Context context) {
        DeviceInfo info = DeviceHelper.getDeviceInfo();
        ServiceReader vendor;
        if (info.isBrand("HONOR")) {
            vendor = new HonorReader();
        } else {
            switch (info.romType) {
                case 2:
                    vendor = new VendorReader(9, "com.huawei.hwid", "com.huawei.hwid.tv", "com.huawei.hms");
                    break;
                case 20:
                    vendor = new ServiceReader(1, "com.asus.msa.SupplementaryDID");
                    break;
                case 16:
                    vendor = new ServiceReader(3, "com.coolpad.deviceidsupport");
                    break;
                case 18:
                    vendor = new ServiceReader(5, "com.android.creator");
                    break;
                case 10:
                    vendor = new ServiceReader(11, "com.mdid.msa");
                    break;
                case 4:
                case 5:
                case 6:
                    vendor = new VendorReader(13, "com.oplus.stdid", "com.coloros.mcs", "com.heytap.openid");
                    break;
                case 22:
                    vendor = new ServiceReader(15, "com.samsung.android.deviceidservice");
                    break;
                case 11:
                    vendor = new ServiceReader(17, "com.zui.deviceidservice");
                    break;
                default:
                    reader = null;
                    return false;
            }
        }
        reader = new OaidProvider(vendor);
        try {
            return vendor.isAvailable(context);
        } catch (Exception e) {
            return false;
        }
    }

    public void read(Context context) {
        vendor.execute(context);
        code = vendor.status;
        message = vendor.label;
        error = vendor.error;
        oaid = vendor.id;
    }
}
