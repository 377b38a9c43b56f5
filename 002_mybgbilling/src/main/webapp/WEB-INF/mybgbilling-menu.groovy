// The menu of a contract (the variable "contract"); titles are keys of the msg bundle.
menu {
    title = 'menu.root'
    children = [
        menu { title = 'menu.news'; page = 'kernel/news' },
        menu { title = 'menu.parameters'; page = 'kernel/parameters' },
        menu { title = 'menu.payment'; page = 'kernel/payment' },
        menu { title = 'menu.paymentAuto'; page = 'kernel/paymentAuto' },
    ]
}
