// The menu of a contract (the variable "contract"); titles are keys of the msg bundle.
menu {
    title = 'menu.root'
    children = [
        menu { title = 'menu.news'; page = 'kernel/news' },
        menu { title = 'menu.parameters'; page = 'kernel/parameters' },
        // service modules: one item per module of the name installed on the contract
        menu { module = 'inet'; page = 'modules/inet/inet' },
        menu { module = 'bill'; page = 'modules/bill/bill' },
        menu { module = 'cerbercrypt'; page = 'modules/cerbercrypt/cerbercrypt' },
        menu { module = 'voice'; page = 'modules/voice/voice' },
        menu { module = 'phone'; page = 'modules/phone/phone' },
        menu { module = 'voiceip'; page = 'modules/voiceip/voiceip' },
    ]
}
