/* native-lib: the game's BlueStacks check (MainActivity.isBst). It looks for what a BlueStacks device
 * shows of itself: its files, devices, kernel modules and shared-folder mounts. 0 = not BlueStacks,
 * above 0 = BlueStacks (the number of signs found). */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <unistd.h>

static const char *bst_files[] = {
    "/system/bin/bstshutdown",
    "/system/bin/bstfolderd",
    "/system/bin/bstsyncfs",
    "/system/lib/libbstfolder_jni.so",
    "/system/xbin/bstk/su",
    "/data/.bluestacks.prop",
    "/data/bluestacks.prop",
    "/data/app/com.bluestacks.home-1.apk",
    "/data/data/com.bluestacks.home",
    "/data/data/com.bluestacks.settings",
    "/sys/module/bstsensor",
    "/sys/module/bstpgaipc",
    "/dev/bst_gps",
    "/dev/bst_ime",
    NULL
};

static int file_contains(const char *path, const char *needle) {
    char line[1024];
    int found = 0;
    FILE *f = fopen(path, "r");
    if (f == NULL) return 0;
    while (fgets(line, sizeof line, f) != NULL) {
        if (strstr(line, needle) != NULL) { found = 1; break; }
    }
    fclose(f);
    return found;
}

JNIEXPORT jint JNICALL
Java_com_calrinia_antibst_MainActivity_isBst(JNIEnv *env, jobject thiz) {
    int signs = 0;
    for (int i = 0; bst_files[i] != NULL; i++) {
        if (access(bst_files[i], F_OK) == 0) signs++;
    }
    signs += file_contains("/proc/mounts", "bstfolder");
    signs += file_contains("/proc/mounts", "BstSharedFolder");
    signs += file_contains("/proc/modules", "bstpgaipc");
    return signs;
}
