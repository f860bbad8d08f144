package app.task;

public class TaskPlaceholder {
}
