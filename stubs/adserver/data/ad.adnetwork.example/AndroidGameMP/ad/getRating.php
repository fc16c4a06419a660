market://details?id=com.lorrolor.filebrows
