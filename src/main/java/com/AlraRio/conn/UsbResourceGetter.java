/*
 * Builds the relative path of the native USB library for the running OS and CPU as resources/ plus
 * a platform folder plus connector and an extension. On 64-bit Linux that is
 * resources/linux_x86_64_usb_lib/connector.so. Unsupported systems raise RuntimeException.
 */
package com.AlraRio.conn;

final class UsbResourceGetter {
    public static String get() {
        String resources = "resources/";
        String fileUrl = resources + getPlatform();
        String libName = "connector" + getExt();
        return fileUrl + libName;
    }

    private static String getOS() {
        String os = System.getProperty("os.name").toLowerCase().replace(" ", "");
        if (os.contains("windows")) {
            return "windows";
        }
        if (os.contains("linux")) {
            return "linux";
        }
        // Any OS other than Windows or Linux stops here, which also makes getExt and getPlatform
        // fail.
        throw new RuntimeException("暂不支持!: " + os);
    }

    private static String getArch() {
        String arch = System.getProperty("os.arch").toLowerCase().replace(" ", "");
        String mappedArch;
        if (arch.equals("i386")) {
            mappedArch = "x86";
        } else if (arch.equals("amd64") || arch.equals("x86_64")) {
            mappedArch = "x86_64";
        } else if (arch.equals("aarch64")) {
            mappedArch = "aarch64";
        } else {
            throw new RuntimeException("暂不支持!: " + arch);
        }

        // i386 maps to x86 but is then rejected, so Linux paths accept only x86_64 and aarch64.
        if (!mappedArch.equals("x86_64") && !mappedArch.equals("aarch64")) {
            throw new RuntimeException("暂不支持!: " + arch);
        }
        return mappedArch;
    }

    private static String getExt() {
        String os = getOS();
        if (os.equals("windows")) {
            return ".dll";
        }
        if (os.equals("linux")) {
            return ".so";
        }
        throw new RuntimeException("暂不支持!");
    }

    private static String getPlatform() {
        String os = getOS();
        if (os.equals("windows")) {
            // On Windows the raw os.arch value, not lowercased, picks the folder; anything other
            // than amd64 or x86_64 falls to the 32-bit folder without going through getArch's
            // checks.
            String osArch = System.getProperty("os.arch");
            System.out.println(osArch);
            if (osArch.equals("amd64") || osArch.equals("x86_64")) {
                return "windows_x86_64_usb_lib/";
            } else {
                return "windows_32_usb_lib/";
            }
        }
        return os + "_" + getArch() + "_usb_lib/";
    }
}
