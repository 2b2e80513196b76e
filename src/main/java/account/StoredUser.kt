package account

// A signed-in user, known by the name of the app it belongs to.
class StoredUser(val appName: String)
