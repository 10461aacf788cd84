/* Stand-in for STLport's C++ runtime (libstlport_shared), which the app loads beside its native code: the native code here needs none of it, so the library is empty. */
