/*
 * App-wide settings live in a companion object. The two server base addresses are read from JVM
 * system properties once, when the companion is first initialised. The image download path is
 * built from the first address. The file also holds the category labels, gathered into one array,
 * and three fixed recommendation strings.
 */
package garbedex.drawings

class Constants {
    companion object {
        /**
         * The JVM system properties drawings.server and drawings.server.recommended override the
         * two servers' addresses, so that runs and tests can point them at this machine.
         */
        val SERVER_ADDRESS: String = System.getProperty("drawings.server", "https://203.0.113.10")
        /**
         * This is computed during the same initialisation, so setting drawings.server after
         * Constants is first used changes neither address. With the property set to X, this value
         * becomes X/img/.
         */
        val ADDRESS_DOWNLOAD_IMAGES = "$SERVER_ADDRESS/img/"
        val SERVER_ADDRESS_RECOMMENDED: String =
            System.getProperty("drawings.server.recommended", "https://203.0.113.20:8080/recommended/")

        const val CATS = "Cats"
        const val DOGS = "Dogs"
        const val SAFARI = "Safari"
        const val FANTASY = "Fantasy"
        const val FARM = "Farm"
        const val WILD_ANIMALS = "Wild Animals"
        const val BIRDS = "Birds"
        const val SEA_LIFE = "Sea life"
        const val INSECTS = "Insects"
        const val ARCTIC = "Arctic"

        /**
         * The ten label constants, kept in a fixed order; a new category constant must also be
         * added here to appear in this array.
         */
        val categories = arrayOf(
            CATS, DOGS, SAFARI, FANTASY, FARM, WILD_ANIMALS, BIRDS, SEA_LIFE, INSECTS,
            ARCTIC
        )

        const val RECOMMENDED1 = "cute.garbedex.animals"
        const val RECOMMENDED2 = "garbedex.tricks"
        const val RECOMMENDED3 = "garbedex.antistress"
    }
}
