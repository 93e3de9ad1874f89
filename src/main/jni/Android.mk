LOCAL_PATH := $(call my-dir)
include $(CLEAR_VARS)
LOCAL_MODULE := Native
LOCAL_SRC_FILES := Native.c
LOCAL_LDLIBS := -lGLESv1_CM -lm
include $(BUILD_SHARED_LIBRARY)
