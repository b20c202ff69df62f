// Robolectric runner of the start program and the tests. It lets the sandbox load the EasySnackBar stand-in
// (package com.sun.easysnackbar), which Robolectric otherwise leaves to the system class loader like all com.sun.*
// classes, where it can't see the sandbox's android.view.View. It also starts the backend stand-in once per JVM, outside
// the sandbox (real clock), and points the app's first call at it, unless the start program already did.
package host

import backend.BackendServer
import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.bytecode.InstrumentationConfiguration

class AppRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    init {
        // Locking on the class keeps two runners created in one JVM from each starting a server.
        // The property check lets the first runner win, and it skips the start when the URL was
        // already set beforehand.
        synchronized(AppRunner::class.java) {
            if (System.getProperty(Host.FIRST_API_URL) == null) {
                // Port 0 lets the system pick a free port. The URL read back is where the app's
                // first call goes.
                val server = BackendServer.start(0)
                System.setProperty(Host.FIRST_API_URL, server.apiUrl())
                println("backend stand-in: api ${server.apiUrl()}  socket ${server.socketUrl()}")
            }
        }
    }

    override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration {
        // Copies the default configuration, so only the acquire decision below differs.
        val b = InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
        return object : InstrumentationConfiguration(b.classNameTranslations, b.interceptedMethods, b.instrumentedPackages,
            b.instrumentedClasses, b.classesToNotAcquire, b.packagesToNotAcquire, b.classesToNotInstrument,
            b.packagesToNotInstrument, b.classesToNotInstrumentRegex) {
            // An acquired class is loaded by the sandbox's own loader, so classes under
            // com.sun.easysnackbar link against the sandbox's Android classes. Every other name
            // keeps the default answer.
            override fun shouldAcquire(name: String) = name.startsWith("com.sun.easysnackbar.") || super.shouldAcquire(name)
        }
    }
}
