/*
 * Stand-in for the printer maker's USB library (connector.so), which can't be had here.
 * Each attached printer is a folder named by its serial under $USB_PRINTER_DIR (default
 * target/usb-printers): what it is sent is appended to the file "received" there, a read is
 * answered with what the file "answer" holds, and its status is what the file "status" holds
 * ("0" when there is none). Built by stubs/setup.sh.
 */
#include <dirent.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

static char result[4096];

static const char *printer_file(const char *serial, const char *name) {
    static char path[4096];
    const char *root = getenv("USB_PRINTER_DIR");
    snprintf(path, sizeof path, "%s/%s/%s", root && *root ? root : "target/usb-printers", serial, name);
    return path;
}

static int attached(const char *serial) {
    struct stat st;
    return *serial && strchr(serial, '/') == NULL && stat(printer_file(serial, ""), &st) == 0 && S_ISDIR(st.st_mode);
}

static const char *read_printer_file(const char *serial, const char *name, const char *otherwise) {
    FILE *file = fopen(printer_file(serial, name), "rb");
    size_t n = 0;
    if (file) {
        n = fread(result, 1, sizeof result - 1, file);
        fclose(file);
    }
    while (n > 0 && (result[n - 1] == '\n' || result[n - 1] == '\r')) n--;
    if (n == 0) return otherwise;
    result[n] = '\0';
    return result;
}

const char *get_printers(void) {
    static char list[sizeof result];
    struct dirent **entries;
    int count = scandir(printer_file("", ""), &entries, NULL, alphasort);
    list[0] = '\0';
    for (int i = 0; i < count; i++) {
        const char *serial = entries[i]->d_name;
        if (serial[0] != '.' && attached(serial) && strlen(list) + strlen(serial) + 2 < sizeof list) {
            if (list[0]) strcat(list, ",");
            strcat(list, serial);
        }
        free(entries[i]);
    }
    if (count >= 0) free(entries);
    return list;
}

const char *send_to_printer(const char *serial, const char *data, int len) {
    if (!attached(serial)) return "1008|未连接打印机";
    FILE *file = fopen(printer_file(serial, "received"), "ab");
    if (!file) return "1024|写入数据失败";
    size_t written = fwrite(data, 1, len, file);
    fclose(file);
    return written == (size_t) len ? "0" : "1024|写入数据失败";
}

const char *read_from_printer(const char *serial) {
    if (!attached(serial)) return "1008|未连接打印机";
    return read_printer_file(serial, "answer", "1025|读取失败");
}

const char *get_printer_status(const char *serial) {
    if (!attached(serial)) return "1008|未连接打印机";
    return read_printer_file(serial, "status", "0");
}
