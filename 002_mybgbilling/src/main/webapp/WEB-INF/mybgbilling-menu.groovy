// The menu of a contract (the variable "contract"); titles are keys of the msg bundle.
menu {
    title = 'menu.root'
    children = [
        menu { title = 'menu.news'; page = 'kernel/news' },
        menu { title = 'menu.parameters'; page = 'kernel/parameters' },
        menu { title = 'menu.license'; module = 'license'; page = 'modules/license/license' },
        menu { title = 'menu.megogo'; module = 'megogo'; page = 'modules/megogo/megogo' },
        menu { title = 'menu.rentsoft'; module = 'rentsoft'; page = 'modules/rentsoft/rentsoft' },
        menu { title = 'menu.softline'; module = 'softline'; page = 'modules/softline/softline' },
    ]
}
