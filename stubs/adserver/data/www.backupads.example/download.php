market://details?id=com.example.puzzle
